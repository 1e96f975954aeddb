package ssin.axis2.xmlclient;

/**
 * SsinXMLInOutService 的客户端桩：只含回调处理类用到的两个响应类型
 */
public class SsinXMLInOutServiceStub {

	public static class RequestInOutResponse {
	}

	public static class TransXMLResponse {
	}
}
