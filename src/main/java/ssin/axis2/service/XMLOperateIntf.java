package ssin.axis2.service;

/**
 * Receives input XML as a string and returns a string result.
 */
public interface XMLOperateIntf {
	public String handleXML(String inputXML);
}
