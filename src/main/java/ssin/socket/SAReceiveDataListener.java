/*
 * Callbacks for received raw data and received SAPkg packages, and for TCP client connect and
 * disconnect events, each given the peer's ip and port where it applies.
 */
package ssin.socket;

public interface SAReceiveDataListener {
	
	/**
	 * 处理收到的数据
	 */
	public void processReceivedData(byte[] data,String fromIp,int fromPort);
	
	/**
	 * 处理收到的SAPkg类型数据包，如果收到都是非SAPkg类型数据包，这个方法是永远不会执行的
	 */
	public void processReceivedSAPkg(SAPkg pkg);
	
	/**
	 * TCP客户端连接到服务端后，此方法被调用
	 */
	public void whenTcpClientConnect(String ip,int port);
	
	/**
	 * TCP客户端与服务端断开后，此方法被调用
	 */
	public void whenTcpClientDisConnect(String ip,int port);

}
