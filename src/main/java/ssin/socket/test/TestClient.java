package ssin.socket.test;

import ssin.serialize.TmpB;
import ssin.socket.SAPkg;
import ssin.socket.SAReceiveDataAdaptor;
import ssin.socket.SocketAgentMgr;
import ssin.util.MyConverter;

public class TestClient {

	public static void testUdpClient(){
		// The agent is registered under the name that send looks up later, and its adaptor prints
		// each arrival with showByteArray16.
		SocketAgentMgr.getInstance().createUDPAgent("testUdpClient", 2345, new SAReceiveDataAdaptor(){
			public void processReceivedData(byte[] data, String fromIp,
					int fromPort) {
				System.out.println("收到普通数据包，receive: "+fromIp+":"+fromPort+"->"+MyConverter.showByteArray16(data));
			}
			public void processReceivedSAPkg(SAPkg pkg) {
				// isComplete is printed next to the data so a package that arrived only in part
				// shows up in the log.
				String str = "收到SAPkg，是否完整: "+pkg.isComplete();
				str+=", 数据: "+MyConverter.showByteArray16(pkg.getDataBytes());
				System.out.println("receive: "+pkg.getIp()+":"+pkg.getPort()+"->"+str);
			}
		});
	}
	public static void testTcpClient(){
		SocketAgentMgr.getInstance().createTcpClientAgent("testTcpClient", 0, "127.0.0.1", 8176, new SAReceiveDataAdaptor(){
			public void processReceivedData(byte[] data, String fromIp,
					int fromPort) {
				System.out.println("收到普通数据包，receive: "+fromIp+":"+fromPort+"->"+MyConverter.showByteArray16(data));
			}
			public void processReceivedSAPkg(SAPkg pkg) {
				String str = "收到SAPkg，是否完整: "+pkg.isComplete();
				str+=", 数据: "+MyConverter.showByteArray16(pkg.getDataBytes());
				System.out.println("receive: "+pkg.getIp()+":"+pkg.getPort()+"->"+str);
			}
		});
	}
	
	public static void main(String[] args){
		// This is a static field, so it is set before any agent or package exists and every SAPkg
		// built afterwards in this JVM sees 64.
		SAPkg.PKG_DATA_MAX_SIZE = 64;
		testUdpClient();
		new Thread(new Runnable(){
			public void run() {
				// The first send waits 5 seconds after the agent was created, and an interrupt
				// only shortens the wait.
				try{Thread.sleep(5000);}catch(InterruptedException e){}
				boolean stop = false;
				int count = 0;
				// Nothing sets stop to true, so the loop runs until the process exits.
				while(!stop){
					count++;
					SAPkg pkg = new SAPkg();
					TmpB bb = new TmpB();
					// The counter makes each payload distinct: 张三1, then 张三2, and so on.
					bb.setName("张三"+count);
					// The TmpB object itself is handed over, which is why the server can test
					// isCanSerialize and read it back with getDataSerializable.
					pkg.setDataBytes(bb);
					pkg.setIp("127.0.0.1");
					pkg.setPort(8176);
					SocketAgentMgr.getInstance().send("testUdpClient", pkg);
					try{Thread.sleep(10000);}catch(InterruptedException e){}
				}
			}
		}).start();
	}
	
}
