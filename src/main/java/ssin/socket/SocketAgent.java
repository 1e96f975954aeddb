/*
 * Shared contract for socket agents: init before sending, unInit to release, listeners for
 * received data, plus constants such as the read buffer size.
 */
package ssin.socket;

public interface SocketAgent {
	public final static int TYPE_UDP=1;
	public final static int TYPE_TCP_SERVER=2;
	public final static int TYPE_TCP_CLIENT=3;
	public final static int BUFFER_SIZE=2048;
	public final static boolean LOG_INFO=true;
	/**
	 * 30 * 60 * 1000 = 1800000 ms, which is 30 minutes.
	 */
	public final static long TCP_TIME_OUT=30*60*1000;// ms
	
	void init();
	void unInit();
	void send(byte[] data,String ip,int port);
	void sendPkg(SAPkg pkg);
	
	void addSAReceiveDataListener(SAReceiveDataListener listener);
	int getAgentType();
	String getAgentName();
	int getAgentPort();
	boolean isInitSucc();
	String getAgentInfo();
	
	
	void setAutoReplayListener(SAAutoReplyListener listener);
}
