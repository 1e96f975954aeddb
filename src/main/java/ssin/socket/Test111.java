package ssin.socket;

import java.io.File;

public class Test111 {

	public static void main(String[] args) {
		String keyfilename = "EnginHotelSSLKey";
		File keyfile = new File(System.getProperty("user.dir")+"/"+keyfilename);
		SSLKeyStoreDef sslDef = new SSLKeyStoreDef(keyfile,"KEYSTORE_PASSWORD");
		SocketAgentMgr.getInstance().createSSLTcpServerAgent("TEST111", 8176, sslDef, new SAReceiveDataListener() {
			
			@Override
			public void whenTcpClientDisConnect(String client_ip, int client_port) {
				System.out.println("有一个ssl断线了："+client_ip+":"+client_port);
				
			}
			
			@Override
			public void whenTcpClientConnect(String client_ip, int client_port) {
				System.out.println("有一个ssl连接了："+client_ip+":"+client_port);
				
			}
			
			@Override
			public void processReceivedSAPkg(SAPkg mPkg) {
			
				
			}
			
			@Override
			public void processReceivedData(byte[] data, String fromIp, int fromPort) {
				// new String(data) decodes the bytes with the platform default charset.
				System.out.println("接收到数据："+(new String(data))+", 来自："+fromIp+":"+fromPort);
				
			}
		});
		new Thread(new Runnable(){
			public void sleepIt(long milsecond){
				try{
					Thread.sleep(milsecond);
				}
				catch(InterruptedException ie){}
			}
			@Override
			public void run() {
				sleepIt(3000);
				while (true) {
					// Port 0 is the value that TcpServerAgent.send treats as every client at the
					// given ip.
					SocketAgentMgr.getInstance().send("TEST111", new byte[]{1,2,3}, "127.0.0.1", 0);
					sleepIt(3000);
				}
								
			}
			
		}).start();
	}

}
