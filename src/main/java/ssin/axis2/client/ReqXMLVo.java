package ssin.axis2.client;

/**
 * 请求数据：由调用方的请求类继承，toXML 给出发送的 xml 文本
 */
public abstract class ReqXMLVo {
	public abstract String toXML();
}
