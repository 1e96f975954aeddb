/*
 * Holds a JKS key store file and its passwords, and builds an SSL server socket from them. The
 * store is loaded with keyStorePass and its keys are unlocked with keyPassword. The resulting key
 * managers initialise an SSLContext whose factory opens the socket. Any failure prints the stack
 * trace and yields null.
 */
package ssin.socket;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

//SSL服务端输入的证书文件（仅用于服务端）
public class SSLKeyStoreDef {
	
	private File keyStoreFile;		//KeyStore证书文件
	private char[] keyStorePass;	//KeyStore证书的密码
	private char[] keyPassword;		//private key本身的密码
	
	public SSLKeyStoreDef(File keyStore,String keyStorePass,String keyPassword){
		keyStoreFile = keyStore;
		this.keyStorePass = keyStorePass.toCharArray();
		this.keyPassword = keyPassword.toCharArray();
	}
	
	/**
	 * Uses one password for both the store and the private key.
	 */
	public SSLKeyStoreDef(File keyStore,String password){
		keyStoreFile = keyStore;
		this.keyStorePass = password.toCharArray();
		this.keyPassword = password.toCharArray();
	}
	
	/**
	 * 生成SSLServerSocket
	 */
	public SSLServerSocket gnrSSLServerSocket(int port){
		try {
			KeyStore ks = KeyStore.getInstance("JKS");
			FileInputStream fis = new FileInputStream(keyStoreFile);
			try {
				ks.load(fis, keyStorePass);  // keystore password
			} finally {
				fis.close();	// 密码错时也关闭
			}
			
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(ks, keyPassword); // certificate password 
			
			SSLContext sslContext = SSLContext.getInstance("SSLv3");
			// Null trust managers and a null random source make SSLContext use its defaults.
			sslContext.init(kmf.getKeyManagers(), null, null);
			
			SSLServerSocketFactory factory = sslContext.getServerSocketFactory();			
			return (SSLServerSocket) factory.createServerSocket(port);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
