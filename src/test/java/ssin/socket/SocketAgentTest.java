package ssin.socket;

import static org.junit.Assert.*;
import static ssin.TestSupport.freePort;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;

import ssin.serialize.TmpB;
import ssin.timerworker.WorkerFactory;

/** 回环地址上的 UDP、TCP、SSL 代理和 SAPkg */
public class SocketAgentTest {

	/** 把收到的事件放进队列 */
	static class Events extends SAReceiveDataAdaptor {
		BlockingQueue<byte[]> data = new LinkedBlockingQueue<byte[]>();
		BlockingQueue<SAPkg> pkgs = new LinkedBlockingQueue<SAPkg>();
		BlockingQueue<String> connects = new LinkedBlockingQueue<String>();
		BlockingQueue<String> disconnects = new LinkedBlockingQueue<String>();
		public void processReceivedData(byte[] d, String ip, int port) { data.add(d); }
		public void processReceivedSAPkg(SAPkg pkg) { pkgs.add(pkg); }
		public void whenTcpClientConnect(String ip, int port) { connects.add(ip + ":" + port); }
		public void whenTcpClientDisConnect(String ip, int port) { disconnects.add(ip + ":" + port); }
		/**
		 * Returns the next package, or null when none arrives within ten seconds, so a missing
		 * package fails the following assertion instead of hanging.
		 */
		SAPkg pkg() throws Exception { return pkgs.poll(10, TimeUnit.SECONDS); }
	}


	/**
	 * Repeatable test data: byte i is i*7 truncated to a byte, so bytes(40)[37] is 259 & 0xFF = 3,
	 * and two calls with the same n give equal arrays.
	 */
	static byte[] bytes(int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) b[i] = (byte) (i * 7);
		return b;
	}

	static SAPkg pkgTo(int port, Object data) {
		SAPkg p = new SAPkg();
		if (data instanceof byte[]) p.setDataBytes((byte[]) data);
		else p.setDataBytes((TmpB) data);
		p.setIp("127.0.0.1");
		p.setPort(port);
		return p;
	}

	@Test
	public void udpAgent() throws Exception {
		int p1 = freePort(), p2 = freePort();
		Events ev = new Events();
		SocketAgent server = SocketAgentMgr.getInstance().createUDPAgent("udpServer", p1, ev);
		// The client agent gets no listener and is used here just for sending; the package the
		// server receives carries the client's bound port p2 as its source.
		SocketAgent client = SocketAgentMgr.getInstance().createUDPAgent("udpClient", p2, null);
		assertTrue(server.isInitSucc());
		TmpB b = new TmpB();
		b.setName("张三");
		client.sendPkg(pkgTo(p1, b));
		SAPkg got = ev.pkg();
		assertEquals("张三", ((TmpB) got.getDataSerializable()).getName());
		assertEquals(p2, got.getPort());
		// 5000 字节拆成三片，每片连头部超过 2048 字节
		client.sendPkg(pkgTo(p1, bytes(5000)));
		assertArrayEquals(bytes(5000), ev.pkg().getDataBytes());
		// send bypasses SAPkg framing, so the server reports these bytes through
		// processReceivedData rather than as a package.
		client.send("raw".getBytes(), "127.0.0.1", p1);
		assertEquals("raw", new String(ev.data.poll(10, TimeUnit.SECONDS)));

		// Both agents are shut down before the worker lookups, which return null once the workers
		// have stopped.
		server.unInit();
		client.unInit();
		// 两个工作线程都已停下
		assertNull(WorkerFactory.getInstance().getAWorker("UDPAgent_Processor_n1server"));
		assertNull(WorkerFactory.getInstance().getAWorker("UDPAgent_n1server:" + p1));
	}

	@Test
	public void tcpServerWithTwoClients() throws Exception {
		int port = freePort();
		Events sev = new Events();
		TcpServerAgent server = (TcpServerAgent) SocketAgentMgr.getInstance().createTcpServerAgent("tcpServer", port, sev);
		Events c1ev = new Events(), c2ev = new Events();
		// Local port 0 leaves the choice of client port to the system; getAgentPort then gives the
		// port the server sees, which is how the server addresses c1 alone.
		SocketAgent c1 = SocketAgentMgr.getInstance().createTcpClientAgent("tcpClient1", 0, "127.0.0.1", port, c1ev);
		SocketAgent c2 = SocketAgentMgr.getInstance().createTcpClientAgent("tcpClient2", 0, "127.0.0.1", port, c2ev);
		assertTrue(c1.isInitSucc() && c2.isInitSucc());
		// One connect event per client; their order is not checked, so both are just polled.
		assertNotNull(sev.connects.poll(10, TimeUnit.SECONDS));
		assertNotNull(sev.connects.poll(10, TimeUnit.SECONDS));

		// 发给一个
		server.send("one".getBytes(), "127.0.0.1", c1.getAgentPort());
		assertEquals("one", new String(c1ev.data.poll(10, TimeUnit.SECONDS)));
		// 发给全部
		server.send("all".getBytes(), "127.0.0.1", 0);
		assertEquals("all", new String(c1ev.data.poll(10, TimeUnit.SECONDS)));
		assertEquals("all", new String(c2ev.data.poll(10, TimeUnit.SECONDS)));
		// A second "all" within 300 ms would mean the broadcast reached c1 twice.
		assertNull(c1ev.data.poll(300, TimeUnit.MILLISECONDS));

		// 客户端发来的包：拆分的三片连续写出，服务端合并
		c1.sendPkg(pkgTo(0, bytes(5000)));
		assertArrayEquals(bytes(5000), sev.pkg().getDataBytes());

		// 客户端关闭：服务端报断线并移除
		c2.unInit();
		assertEquals("127.0.0.1:" + c2.getAgentPort(), sev.disconnects.poll(10, TimeUnit.SECONDS));
		// 断线事件先于从表中移除
		for (int i = 0; i < 100 && server.findClients(null).length > 1; i++) Thread.sleep(20);
		assertEquals(1, server.findClients(null).length);

		// A plain Socket also counts as a client, bringing the table back to two before shutdown.
		Socket raw = new Socket("127.0.0.1", port);
		assertNotNull(sev.connects.poll(10, TimeUnit.SECONDS));
		// 连接事件先于放入表中
		for (int i = 0; i < 100 && server.findClients(null).length < 2; i++) Thread.sleep(20);
		server.unInit(); // 两个客户端仍在：逐个关闭，不抛 ConcurrentModificationException
		// Two disconnect events, one for c1's connection and one for the raw socket, both raised
		// by the server's own unInit.
		assertNotNull(sev.disconnects.poll(10, TimeUnit.SECONDS));
		assertNotNull(sev.disconnects.poll(10, TimeUnit.SECONDS));
		raw.close();
		c1.unInit();
	}

	@Test
	public void tcpFramesAcrossReads() throws Exception {
		int port = freePort();
		Events sev = new Events();
		SocketAgent server = SocketAgentMgr.getInstance().createTcpServerAgent("tcpFrames", port, sev);
		// A raw socket lets the test control exactly how the serialized frames are cut across TCP
		// writes.
		Socket raw = new Socket("127.0.0.1", port);
		OutputStream os = raw.getOutputStream();
		byte[] a = pkgTo(0, "first".getBytes()).mySerialize();
		byte[] b = pkgTo(0, "second".getBytes()).mySerialize();
		// 一个包分两次到达
		os.write(Arrays.copyOf(a, 10));
		os.flush();
		// The pause lets the server read the first 10 bytes on their own, so it has to keep the
		// partial frame until the rest arrives.
		Thread.sleep(300);
		// 剩余部分和第二个包一次到达
		byte[] rest = new byte[a.length - 10 + b.length];
		System.arraycopy(a, 10, rest, 0, a.length - 10);
		System.arraycopy(b, 0, rest, a.length - 10, b.length);
		os.write(rest);
		os.flush();
		assertEquals("first", new String(sev.pkg().getDataBytes()));
		assertEquals("second", new String(sev.pkg().getDataBytes()));
		raw.close();
		server.unInit();
	}

	@Test
	public void failedAgentsInTheManager() throws Exception {
		// 连接失败的 port 0 客户端不占住 port 0
		int closed = freePort();
		assertFalse(SocketAgentMgr.getInstance().createTcpClientAgent("clientFail", 0, "127.0.0.1", closed, null).isInitSucc());
		assertNotNull(SocketAgentMgr.getInstance().createTcpClientAgent("clientFail2", 0, "127.0.0.1", closed, null));
		// 端口被占、init 失败的服务端代理：unInitAll 照样关闭其余代理
		ServerSocket taken = new ServerSocket(freePort());
		assertFalse(SocketAgentMgr.getInstance().createTcpServerAgent("tcpTaken", taken.getLocalPort(), null).isInitSucc());
		int port = freePort();
		assertTrue(SocketAgentMgr.getInstance().createTcpServerAgent("tcpAfter", port, null).isInitSucc());
		SocketAgentMgr.getInstance().unInitAll();
		// Binding a new ServerSocket to port throws if unInitAll left tcpAfter listening, so this
		// line is the real check.
		new ServerSocket(port).close();
		taken.close();
	}

	@Test
	public void peerClosesConnection() throws Exception {
		ServerSocket ss = new ServerSocket(freePort());
		SocketAgent c = SocketAgentMgr.getInstance().createTcpClientAgent("clientClosed", 0, "127.0.0.1", ss.getLocalPort(), null);
		assertTrue(c.isInitSucc());
		// Accepting and closing at once makes the agent's connection see end of stream.
		ss.accept().close();
		// 对端正常关闭：客户端代理自己关闭，不再报告初始化成功
		for (int i = 0; i < 100 && c.isInitSucc(); i++) Thread.sleep(50);
		assertFalse(c.isInitSucc());
		ss.close();
	}

	/**
	 * Generates a fresh JKS keystore holding an RSA key pair under alias ssl with the running
	 * JVM's keytool; the same password protects store and key.
	 */
	static File keyStore(String pass) throws Exception {
		File ks = File.createTempFile("sslks", ".jks");
		// The empty temp file is removed so keytool creates the keystore itself rather than trying
		// to load an empty file as one.
		ks.delete();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", ks.getPath(),
				"-storetype", "JKS", "-storepass", pass, "-keypass", pass, "-alias", "ssl", "-keyalg", "RSA",
				"-dname", "CN=localhost", "-validity", "2").redirectErrorStream(true).start();
		// Exit code 0 means keytool wrote the keystore; its output is merged into one stream but
		// never read.
		assertEquals(0, p.waitFor());
		return ks;
	}

	@Test
	public void sslServer() throws Exception {
		File ks = keyStore("sslpass");
		// A wrong store password makes SSL server setup fail, reported through isInitSucc rather
		// than an exception.
		assertFalse(SocketAgentMgr.getInstance().createSSLTcpServerAgent("sslBad", freePort(),
				new SSLKeyStoreDef(ks, "wrong"), null).isInitSucc());

		int port = freePort();
		Events sev = new Events();
		SocketAgent server = SocketAgentMgr.getInstance().createSSLTcpServerAgent("sslServer", port, new SSLKeyStoreDef(ks, "sslpass"), sev);
		assertTrue(server.isInitSucc());

		// The client trusts the server by loading the same keystore as its trust store, since
		// keytool made the certificate self-signed.
		KeyStore trust = KeyStore.getInstance("JKS");
		trust.load(new FileInputStream(ks), "sslpass".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
		tmf.init(trust);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, tmf.getTrustManagers(), null);
		SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket("127.0.0.1", port);
		s.startHandshake();
		// The server reports the peer as ip:port, matching the SSL socket's local end.
		String me = "127.0.0.1:" + s.getLocalPort();
		assertEquals(me, sev.connects.poll(10, TimeUnit.SECONDS));

		OutputStream os = s.getOutputStream();
		os.write("hello".getBytes());
		os.flush();
		assertEquals("hello", new String(sev.data.poll(10, TimeUnit.SECONDS)));
		// Only the first piece of a split 3000-byte package is written, then a whole package; the
		// next package the listener gets must be "pkg", so the lone piece must not surface as a
		// package of its own.
		os.write(pkgTo(0, bytes(3000)).chaifenPkgs()[0].mySerialize());
		os.write(pkgTo(0, "pkg".getBytes()).mySerialize());
		os.flush();
		assertEquals("pkg", new String(sev.pkg().getDataBytes()));

		server.sendPkg(pkgTo(s.getLocalPort(), "back".getBytes()));
		InputStream is = s.getInputStream();
		byte[] buf = new byte[4096];
		// The reply is taken from a single read of up to 4096 bytes and deserialised as one frame.
		int n = is.read(buf);
		assertEquals("back", new String(SAPkg.myDeSerialize(Arrays.copyOf(buf, n)).getDataBytes()));

		s.close();
		assertEquals(me, sev.disconnects.poll(10, TimeUnit.SECONDS));
		server.unInit();
		ks.delete();
	}

	@Test
	public void splitAndMerge() {
		// PKG_DATA_MAX_SIZE * 2 + 5 bytes give three pieces, as asserted: two maximum-size pieces
		// hold all but 5 bytes.
		SAPkg big = pkgTo(9, bytes(SAPkg.PKG_DATA_MAX_SIZE * 2 + 5));
		assertTrue(big.isNeedChaifen());
		SAPkg[] parts = big.chaifenPkgs();
		assertEquals(3, parts.length);
		SAPkgMergeMgr mgr = new SAPkgMergeMgr();
		// Pieces are fed last to first, each round-tripped through its byte form, so merging must
		// not depend on arrival order; the package is incomplete before every add and complete
		// after the last.
		for (int i = parts.length - 1; i >= 0; i--) {
			assertFalse(mgr.isComplete(big.getPkgId()));
			mgr.addPkg(SAPkg.myDeSerialize(parts[i].mySerialize()));
		}
		assertTrue(mgr.isComplete(big.getPkgId()));
		assertArrayEquals(big.getDataBytes(), mgr.getCompletePkg(big.getPkgId()).getDataBytes());
		assertNull(SAPkg.myDeSerialize("notapkg".getBytes()));
		// 头部合法而长度字段（在头部、ip、port 之后）极大的包：不分配内存，返回 null
		byte[] bad = pkgTo(9, "x".getBytes()).mySerialize();
		// ByteBuffer writes big-endian at byte offset 5 + 2 + 9 + 4 = 20, replacing the length
		// with Integer.MAX_VALUE.
		java.nio.ByteBuffer.wrap(bad).putInt(5 + 2 + 9 + 4, Integer.MAX_VALUE);
		assertNull(SAPkg.myDeSerialize(bad));
		// Runs the serialization sample's main as part of this test; it only has to finish without
		// throwing.
		ssin.serialize.Test1.main(new String[0]);
	}
}
