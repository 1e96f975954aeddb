package ssin.axis;

import java.net.URL;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

/*
 * 一个通过axis call 来访问 webservices 的例子
 */

public class AxisCall {
	private Service service;
	private String  endPoint;
	private String  namespaceUrl;
	

	public void setNamespaceUrl(String namespaceUrl) {
		this.namespaceUrl = namespaceUrl;
	}

	public AxisCall(String wsAddr){
		this.endPoint = wsAddr;
		service       = new Service();
	}
	
	public AxisCall(String wsAddr, String namespaceUrl){
		this.endPoint     = wsAddr;
		this.namespaceUrl = namespaceUrl;
		service           = new Service();
	}
	
	// 出错时返回所捕获的异常对象
	public Object call(String methName, Object[] params){
		try{
			// A new Call is built on each invocation, so operation name and endpoint never leak
			// between calls.
			Call call = (Call)service.createCall();
			// If no namespace was given, the endpoint address doubles as the operation namespace.
			call.setOperationName(new QName((namespaceUrl==null?endPoint:namespaceUrl),methName));
			call.setTargetEndpointAddress(new URL(endPoint));
			
			return call.invoke(params);
		}catch(Exception e){
			e.printStackTrace();
			return e;
		}
	}
	
	public static void main(String[] args){
		AxisCall call = new AxisCall("http://localhost/axis2/services/SsinXMLInOutService?wsdl", "http://service.axis2.ssin");
		Object obj = call.call("transXML", new Object[]{"<root><tmp>testAxis1Call</tmp></root>"});
		System.out.println(obj);
	}
}
