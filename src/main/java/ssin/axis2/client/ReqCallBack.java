package ssin.axis2.client;

/*
 * 只包含了一个 onComplete 回调的接口
 */
public interface ReqCallBack {
	/**
	 * Receives the response text; errors also arrive here as an Rsp document with Err="1".
	 */
	public void onComplete(String rspXML);
}
