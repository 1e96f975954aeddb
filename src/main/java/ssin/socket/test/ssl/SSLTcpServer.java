/*
 * Runs an SSL server: init loads a JKS key store from the working directory, builds an SSLContext
 * from its key managers and opens an SSLServerSocket on port 8176. action then accepts connections
 * forever and gives each one its own ClientHandler thread. Each handler reads up to 256 bytes at a
 * time, prints them with the peer's address and answers every read with the bytes of "okokok".
 * init must run before action: if init fails, server stays null and action returns at once.
 */
package ssin.socket.test.ssl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

import ssin.util.MyConverter;

public class SSLTcpServer {

	/**
	 * Used both to bind the socket and in the waiting message.
	 */
	private int port = 8176;
	/**
	 * This stays null until init succeeds, and action checks it.
	 */
	private SSLServerSocket server;
	
	public void init(){
		try{
	        // The key store file is resolved against the user.dir system property, so the program
	        // must start in the directory that holds it.
	        String keyfilename = "EnginHotelSSLKey";
	        char[] keyStorePass = "KEYSTORE_PASSWORD".toCharArray();
	        char[] keyPassword = "KEY_PASSWORD".toCharArray();
	        
	        KeyStore ks = KeyStore.getInstance("JKS");
	        File file = new File(System.getProperty("user.dir")+"/"+keyfilename);
	        FileInputStream fis = new FileInputStream(file);
	        // The store password unlocks the key store file, and the separate key password passed
	        // to kmf.init unlocks the private key inside it.
	        ks.load(fis, keyStorePass);
	        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
	        kmf.init(ks, keyPassword);
	        SSLContext sslContext = SSLContext.getInstance("SSLv3");
	        // With null trust managers and a null random source the context uses the platform
	        // defaults, and the server presents only its own key.
	        sslContext.init(kmf.getKeyManagers(), null, null);
	        SSLServerSocketFactory factory = sslContext.getServerSocketFactory();
	        server = (SSLServerSocket)factory.createServerSocket(port); 
		}catch(Exception e){
			// Any failure is printed and swallowed, so the caller learns of it only through server
			// still being null.
			e.printStackTrace();
		}
	}
	
	public void action(){
    	if(server!=null && server.isClosed()==false){
    		System.out.println("在端口 "+port+" 等待连接");
    		// An accept failure is printed and the loop keeps accepting, so action never returns
    		// once it starts.
    		while(true){
    			try{
    				SSLSocket socket = (SSLSocket)server.accept();
    				// The constructor starts the thread itself, so no reference needs to be kept
    				// here.
    				new ClientHandler(socket);
    			}catch(IOException e){
    				e.printStackTrace();
    			}
    		}
		}
	}
	
	/**
	 * This inner class is not static, so each handler belongs to the enclosing SSLTcpServer
	 * instance.
	 */
	private class ClientHandler extends Thread{
		private Socket socket;
		private BufferedReader br;
		private BufferedWriter bw;
		
		private String fromIp;
		private int fromPort;
		
		public ClientHandler(Socket s){
			try{
				this.socket = s;
				this.fromIp=socket.getInetAddress().getHostAddress();
				this.fromPort=socket.getPort();
				this.br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				this.bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
				// The thread starts only after all fields are assigned, so run always sees them
				// set.
				this.start();
			}catch(Exception e){
				// If stream setup fails, the handler is printed and dropped without a thread ever
				// starting.
				e.printStackTrace();
			}
		}
		
		public void run(){
    		try{
    			while(true){
    				// read may fill fewer than 256 bytes, and len, passed on with offset 0, is the
    				// count actually filled.
    				byte[] buffer = new byte[256];
    				int len = -1;
    				if((len=socket.getInputStream().read(buffer))!=-1){
	    				byte[] data = MyConverter.gnrNewArray2(buffer, 0, len);
	    				// new String uses the platform default charset, so a multi-byte character
	    				// split across two reads prints garbled.
	    				System.out.println("接收到数据："+new String(data)+", 来自："+fromIp+":"+fromPort);
	    				// There is one reply per read and not per message, so 300 bytes sent at
	    				// once need at least two reads and get at least two "okokok" replies.
	    				socket.getOutputStream().write("okokok".getBytes());
	    				socket.getOutputStream().flush();
    				}else{
    					// peer closed the connection
    					break;
    				}
    			}
    		}catch(Exception e){
    			// Any read or write error ends this client's loop and thread.
    			e.printStackTrace();
    		}
		}
	}
	
	public static void main(String[] args)throws Exception{
		SSLTcpServer server = new SSLTcpServer();
		server.init();
		// init must come first, and action then blocks for the life of the process.
		server.action();
	}
	
}
