/*
 * Binds a UDP agent to port 8176, the port TestClient sends to, and prints each plain datagram or
 * SAPkg that arrives. For a SAPkg whose payload can be deserialized into a TmpB it also prints the
 * name. testTcpServer registers a TCP server agent on the same port with the same handler, while
 * main starts only the UDP agent.
 */
package ssin.socket.test;

import java.io.Serializable;

import ssin.serialize.TmpB;
import ssin.socket.SAPkg;
import ssin.socket.SAReceiveDataAdaptor;
import ssin.socket.SocketAgentMgr;
import ssin.util.MyConverter;

public class TestServer {

	public static void testUdpServer(){
		SocketAgentMgr.getInstance().createUDPAgent("testUdpServer", 8176, new SAReceiveDataAdaptor(){
			public void processReceivedData(byte[] data, String fromIp,
					int fromPort) {
				System.out.println("收到普通数据包，receive: "+fromIp+":"+fromPort+"->"+MyConverter.showByteArray16(data));
			}
			public void processReceivedSAPkg(SAPkg pkg) {
				// The package id is logged so the parts of one package can be matched up in the
				// output.
				String str = "收到SAPkg("+pkg.getPkgId()+")，是否完整: "+pkg.isComplete();
				str+=", 数据: "+MyConverter.showByteArray16(pkg.getDataBytes());
				System.out.println("receive: "+pkg.getIp()+":"+pkg.getPort()+"->"+str);
				// The payload is deserialized only when the package reports it can be, and any
				// other package gets only the byte dump.
				if(pkg.isCanSerialize()){
					Serializable obj = pkg.getDataSerializable();
					// The instanceof test guards the cast, so Serializable payloads of any other
					// type are silently skipped.
					if(obj instanceof TmpB){
						System.out.println("反序列化："+((TmpB)obj).getName());
					}
				}
			}
		});
	}
	public static void testTcpServer(){
		SocketAgentMgr.getInstance().createTcpServerAgent("testTcpServer", 8176, new SAReceiveDataAdaptor(){
			public void processReceivedData(byte[] data, String fromIp,
					int fromPort) {
				System.out.println("收到普通数据包，receive: "+fromIp+":"+fromPort+"->"+MyConverter.showByteArray16(data));
			}
			public void processReceivedSAPkg(SAPkg pkg) {
				String str = "收到SAPkg("+pkg.getPkgId()+")，是否完整: "+pkg.isComplete();
				str+=", 数据: "+MyConverter.showByteArray16(pkg.getDataBytes());
				System.out.println("receive: "+pkg.getIp()+":"+pkg.getPort()+"->"+str);
				if(pkg.isCanSerialize()){
					Serializable obj = pkg.getDataSerializable();
					if(obj instanceof TmpB){
						System.out.println("反序列化："+((TmpB)obj).getName());
					}
				}
			}
		});
	}
	
	public static void main(String[] args){
		testUdpServer();
	}
	
}
