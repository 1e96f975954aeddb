/*
 * Accepts TLS connections on one port, keeps one TmpSSLSocketClient per remote "ip:port" in
 * clientMap, and passes their traffic to registered listeners. init builds the server socket from
 * the key store definition and creates two workers: one accepts connections, the other queues a
 * single 0xFF byte to every client. Each client is its own thread that reads and frames incoming
 * bytes, while that client's send worker drains a queue filled by send, sendPkg and the heartbeat.
 * clientMap is the shared state, locked by accept, heartbeat, send and removal; unInitMy takes a
 * client out of it and tells listeners it disconnected. send and sendPkg do nothing until init has
 * succeeded, and unInit does nothing unless it has.
 */
package ssin.socket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import ssin.timerworker.JobBean;
import ssin.timerworker.JobDefine;
import ssin.timerworker.Worker;
import ssin.timerworker.WorkerFactory;
import ssin.util.Log;
import ssin.util.MyConverter;

public class SSLTcpServerAgent implements SocketAgent {
	private String agentName;
	private int port;
	/**
	 * Set only at the end of a successful init and cleared by unInit; send, sendPkg and unInit
	 * return early while it is false.
	 */
	private boolean initSucc;
	/**
	 * Runs the accept job and is removed by name in unInit.
	 */
	private Worker tcpWorker;
	/**
	 * Runs the heartbeat job; the receiving side drops such one-byte 0xFF frames.
	 */
	private Worker xtWorker;
	private List<SAReceiveDataListener> sAReceiveDataListeners;

	// for tcp
	private Map<String, TmpSSLSocketClient> clientMap;
	private SSLServerSocket serverSocket = null;
	private SAAutoReplyListener autoReplyListener;
	/**
	 * Mirrors whether autoReplyListener is non-null; client threads check it for each received
	 * chunk while another thread may change it.
	 */
	private volatile boolean autoReply = false;
	private SSLKeyStoreDef keyStoreDef = null;

	/**
	 * Only stores settings; no socket is opened until init.
	 */
	public SSLTcpServerAgent(String agentName, int port, SSLKeyStoreDef keyStoreDef) {
		this.agentName = agentName;
		this.port = port;
		sAReceiveDataListeners = new ArrayList<SAReceiveDataListener>();
		initSucc = false;

		clientMap = new HashMap<String, TmpSSLSocketClient>();
		autoReply = false;
		this.keyStoreDef = keyStoreDef;
		this.stop = false;
	}

	public void addSAReceiveDataListener(SAReceiveDataListener listener) {
		sAReceiveDataListeners.add(listener);
	}

	public String getAgentName() {
		return agentName;
	}

	public int getAgentPort() {
		return port;
	}

	public int getAgentType() {
		return SocketAgent.TYPE_TCP_SERVER;
	}

	public void init() {
		try {
			serverSocket = keyStoreDef.gnrSSLServerSocket(port);
			// Null on a wrong password, an unreadable key file or a port in use.
			if (serverSocket == null) {
				Log.error("SSLTcpServerAgent_" + agentName + ":" + port + " can not create the server socket.", SSLTcpServerAgent.class);
				return;
			}
			// Each accepted socket gets keep-alive and a 30000 ms read timeout, so a read that
			// waits 30 s with no data throws in the client thread, which ignores it and reads
			// again.
			tcpWorker = WorkerFactory.getInstance().createAWorker("SSLTcpServerAgent_" + agentName + ":" + port,new JobDefine() {
						public void doJob(JobBean job) {
							SSLSocket clientSocket = null;
							try {
								clientSocket = (SSLSocket) serverSocket.accept();
								clientSocket.setKeepAlive(true);
								clientSocket.setSoTimeout(30000);
							} catch (IOException e) {
								Log.error(e, SSLTcpServerAgent.class);
								clientSocket = null;
							}
							// A failed accept still takes the lock, then just ends this run of the
							// job.
							synchronized (clientMap) {
								if (clientSocket == null) {
									return;
								}
								String curAgentName = clientSocket.getInetAddress().getHostAddress() + ":" + clientSocket.getPort();
								Log.debug("1111->accept a new ssl socket connection: " + curAgentName, this.getClass());
								// A new connection from the same ip:port replaces the old one: the
								// old client is closed first, which also fires a disconnect to
								// listeners, then removed.
								if (clientMap.containsKey(curAgentName)) {
									Log.debug("1111->contains a same ssl socket connection: " + curAgentName, this.getClass());
									TmpSSLSocketClient oldone = clientMap.get(curAgentName);
									if (oldone != null) {
										Log.debug("1111->close old ssl socket: " + curAgentName, this.getClass());
										oldone.unInitMy();
									}
									Log.debug("1111->remove old ssl socket: " + curAgentName, this.getClass());
									clientMap.remove(curAgentName);
								}
								// The constructor starts the client's reading thread and creates
								// its send worker.
								TmpSSLSocketClient client = new TmpSSLSocketClient(clientSocket);
								Log.debug("1111->put the new ssl socket connection: " + curAgentName + " into Map", this.getClass());
								clientMap.put(client.getKey(), client);
								showAllCAInfo();
								// Listeners hear of the connect while clientMap is still locked.
								whenTcpClientConnect(client.getFromIp(), client.getFromPort());
							}
						}
					}, 1000, 100, true);

			// Each run appends a one-byte 0xFF to every client's queue; if writing it fails, the
			// send worker closes that client, so dead peers are dropped.
			xtWorker = WorkerFactory.getInstance().createAWorker("SSLTcpServerAgent_" + agentName + ":" + port + "_HeartBreak",
					new JobDefine() {
						public void doJob(JobBean job) {
							// send a heart break data
							synchronized (clientMap) {
								Set<String> keys = clientMap.keySet();
								Iterator<String> iterkey = keys.iterator();

								while (iterkey.hasNext()) {
									String key = iterkey.next();
									clientMap.get(key).addToSendQueue(new byte[] { (byte) 0xFF });
								}
							}
						}
					}, 10000l, 10000l, true);

			// Set only after both workers exist, which unInit relies on when removing them.
			initSucc = true;
			Log.info("SSLTcpServerAgent_" + getAgentName() + ":" + getAgentPort() + " inited.", SSLTcpServerAgent.class);
		} catch (Exception e) {
			// Any exception leaves the agent uninitialised, so send and unInit do nothing.
			Log.error(e, SSLTcpServerAgent.class);
			this.initSucc = false;
			serverSocket = null;
		}
	}

	private volatile boolean stop = false;

	private void listenAction() {
		Log.info("SSLTcpServerAgent_" + getAgentName() + ":" + getAgentPort() + " start listening.........",
				SSLTcpServerAgent.class);
		while (!stop) {
			if (serverSocket == null || serverSocket.isClosed()) {
				break;
			}
			SSLSocket clientSocket = null;
			try {
				clientSocket = (SSLSocket) serverSocket.accept();
			} catch (IOException e) {
				Log.error(e, SSLTcpServerAgent.class);
				clientSocket = null;
			}
			synchronized (clientMap) {
				if (clientSocket == null) {
					continue;
				}
				String curAgentName = clientSocket.getInetAddress().getHostAddress() + ":" + clientSocket.getPort();
				Log.debug("1111->accept a new ssl socket connection: " + curAgentName, this.getClass());
				if (clientMap.containsKey(curAgentName)) {
					Log.debug("1111->contains a same ssl socket connection: " + curAgentName, this.getClass());
					TmpSSLSocketClient oldone = clientMap.get(curAgentName);
					if (oldone != null) {
						Log.debug("1111->close old ssl socket: " + curAgentName, this.getClass());
						oldone.unInitMy();
					}
					Log.debug("1111->remove old ssl socket: " + curAgentName, this.getClass());
					clientMap.remove(curAgentName);
				}
				TmpSSLSocketClient client = new TmpSSLSocketClient(clientSocket);
				Log.debug("1111->put the new ssl socket connection: " + curAgentName + " into Map", this.getClass());
				clientMap.put(client.getKey(), client);
				showAllCAInfo();
			}
			return;
		}
		Log.info("SSLTcpServerAgent_" + getAgentName() + ":" + getAgentPort() + " stop listening.........", SSLTcpServerAgent.class);
	}

	/**
	 * Logs the client count, then each client's key.
	 */
	public void showAllCAInfo() {
		Log.info("SSLTcpServerAgent_" + getAgentName() + "->SSLTcpClient count : " + clientMap.size());
		Set<String> keys = clientMap.keySet();
		Iterator<String> interkey = keys.iterator();

		while (interkey.hasNext()) {
			String key = interkey.next();
			Log.info("SSLTcpServerAgent_" + getAgentName() + "->SSLTcpClient info : " + clientMap.get(key).getKey());
		}
	}

	public boolean isInitSucc() {
		return this.initSucc;
	}

	/**
	 * Packages that need splitting are cut by chaifenPkgs and each piece is serialized and queued
	 * on its own, addressed by that piece's ip and port; a null or empty piece array sends
	 * nothing.
	 */
	public void sendPkg(SAPkg pkg) {
		if (this.initSucc == false) {
			return;
		}
		if (pkg == null) {
			return;
		}
		if (pkg.isNeedChaifen()) {
			SAPkg[] pkgs = pkg.chaifenPkgs();
			if (pkgs != null && pkgs.length > 0) {
				for (int i = 0; i < pkgs.length; i++) {
					send(pkgs[i].mySerialize(), pkgs[i].getIp(), pkgs[i].getPort());
				}
			}
		} else {
			send(pkg.mySerialize(), pkg.getIp(), pkg.getPort());
		}
	}

	public synchronized void send(byte[] data, String ip, int port) {
		if (this.initSucc == false) {
			return;
		}
		synchronized (clientMap) {
			if (port <= 0) {
				Set<String> keys = clientMap.keySet();
				Iterator<String> iterkey = keys.iterator();

				while (iterkey.hasNext()) {
					String key = iterkey.next();
					TmpSSLSocketClient client = clientMap.get(key);
					if (client.getFromIp().equals(ip)) {
						client.addToSendQueue(data);
					}
				}
			} else {
				// A null ip makes the key "null:port", so the lookup misses instead of throwing.
				TmpSSLSocketClient client = clientMap.get(ip + ":" + port);
				if (client == null) {
					return;
				}
				client.addToSendQueue(data);
			}
		}
	}
	
	/**
	 * UnInit from port .
	 */
	public void unInit() {
		// Only an agent whose init succeeded has workers and a socket to close.
		if (!this.initSucc) {
			return;
		}
		// Cleared first so send calls made meanwhile stop queuing.
		this.initSucc = false;
		try {
			this.stop = true;
			WorkerFactory.getInstance().removeAWorker(tcpWorker.getMyName());
			WorkerFactory.getInstance().removeAWorker(xtWorker.getMyName());
			// unInitMy removes the client from clientMap, so iterate over a copy
			List<TmpSSLSocketClient> clients = new ArrayList<TmpSSLSocketClient>(clientMap.values());
			for (TmpSSLSocketClient client : clients) {
				// Each unInitMy closes that client's socket and notifies listeners of the
				// disconnect.
				client.unInitMy();
			}
			clientMap.clear();
			clientMap = null;
			if (serverSocket != null) {
				// Closing the server socket makes a blocked accept throw, which the accept job
				// logs.
				serverSocket.close();
			}
			serverSocket = null;
			Log.info("SSLTcpServerAgent_" + getAgentName() + ":" + getAgentPort() + " unInited.", SSLTcpServerAgent.class);
		} catch (IOException e) {
			Log.error(e, SSLTcpServerAgent.class);
		}
	}

	/**
	 * Removes by agent name, which only matches when that name has the ip:port form of the map
	 * keys.
	 */
	public void removeClientAgent(TcpClientAgent clientAgent) {
		clientMap.remove(clientAgent.getAgentName());
		showAllCAInfo();
	}

	/**
	 * Called from unInitMy; the lock is reentrant, so this also works when unInitMy runs inside
	 * the accept job's lock.
	 */
	public void removeTmpSSLSocketClient(TmpSSLSocketClient client) {
		synchronized (clientMap) {
			clientMap.remove(client.getKey());
			showAllCAInfo();
		}
	}

	/**
	 * Each event helper here hands the event to every registered listener in the order they were
	 * added.
	 */
	public void whenTcpClientConnect(String ip, int port) {
		for (SAReceiveDataListener listener : this.sAReceiveDataListeners) {
			listener.whenTcpClientConnect(ip, port);
		}
	}

	public void whenTcpClientDisConnect(String ip, int port) {
		for (SAReceiveDataListener listener : this.sAReceiveDataListeners) {
			listener.whenTcpClientDisConnect(ip, port);
		}
	}

	/**
	 * Gets frames that did not deserialize as an SAPkg, as raw bytes.
	 */
	public void processReceivedDataByClient(byte[] data, String fromIp, int fromPort) {
		for (SAReceiveDataListener listener : this.sAReceiveDataListeners) {
			listener.processReceivedData(data, fromIp, fromPort);
		}
	}

	/**
	 * Gets whole packages, already stamped with the sender's ip and port.
	 */
	public void processReceivedDataSAPkgByClient(SAPkg pkg) {
		for (SAReceiveDataListener listener : this.sAReceiveDataListeners) {
			listener.processReceivedSAPkg(pkg);
		}
	}

	public String getAgentInfo() {
		return "SSLTcpServerAgent_" + agentName + ":" + port + " , SSLTcpClient' count is " + clientMap.size();
	}

	/**
	 * Passing null turns auto-reply off.
	 */
	@Override
	public void setAutoReplayListener(SAAutoReplyListener listener) {
		autoReplyListener = listener;
		if (autoReplyListener != null) {
			autoReply = true;
		} else {
			autoReply = false;
		}
	}

	public SAAutoReplyListener getAutoReplyListener() {
		return autoReplyListener;
	}

	/**
	 * Linear scan by ip and port; returns null when none match.
	 */
	public TmpSSLSocketClient findClient(String ip, int port) {
		Set<String> keys = clientMap.keySet();
		Iterator<String> iterkey = keys.iterator();
		while (iterkey.hasNext()) {
			String key = iterkey.next();
			TmpSSLSocketClient client = clientMap.get(key);
			if (client.getFromIp().equals(ip) && client.getFromPort() == port) {
				return client;
			}
		}
		return null;
	}

	/**
	 * A null ip returns every client; no match returns null rather than an empty array.
	 */
	public TmpSSLSocketClient[] findClients(String ip) {
		List<TmpSSLSocketClient> list = new ArrayList<TmpSSLSocketClient>();
		Set<String> keys = clientMap.keySet();
		Iterator<String> iterkey = keys.iterator();
		while (iterkey.hasNext()) {
			String key = iterkey.next();
			TmpSSLSocketClient client = clientMap.get(key);
			if (ip == null) {
				list.add(client);
				continue;
			}
			if (client.getFromIp().equals(ip)) {
				list.add(client);
			}
		}
		int size = list.size();
		if (size == 0)
			return null;
		TmpSSLSocketClient[] array = new TmpSSLSocketClient[size];
		for (int i = 0; i < size; i++) {
			array[i] = list.get(i);
		}
		list.clear();
		return array;
	}

	// for tcp
	private class TmpSSLSocketClient extends Thread {
		/**
		 * Set to null by unInitMy, which makes later unInitMy calls return at once and socketValid
		 * false.
		 */
		private SSLSocket socket;
		private String fromIp;
		private int fromPort;
		/**
		 * Outgoing arrays in FIFO order, guarded by its own lock; send and the heartbeat fill it,
		 * the send worker takes one array per run.
		 */
		private List<byte[]> sendQueue;
		/**
		 * Set by stopIt and unInitMy; ends the read loop.
		 */
		private volatile boolean stop;
		private Worker sendWorker;
		// 收到但还未成帧的字节，以及等待合并的分片
		private ByteArrayOutputStream pending = new ByteArrayOutputStream();
		private SAPkgMergeMgr sPkgMergeMgr = new SAPkgMergeMgr();

		/**
		 * An interrupt is ignored; the sleep just ends early.
		 */
		public void sleepIt(long mill) {
			try {
				Thread.sleep(mill);
			} catch (InterruptedException e) {
			}
		}

		public String getFromIp() {
			return fromIp;
		}

		public int getFromPort() {
			return fromPort;
		}

		public String getKey() {
			return fromIp + ":" + fromPort;
		}

		/**
		 * Peer address is read once, so getKey stays stable after the socket is closed and nulled.
		 */
		public TmpSSLSocketClient(SSLSocket s) {
			this.socket = s;
			this.fromIp = socket.getInetAddress().getHostAddress();
			this.fromPort = socket.getPort();
			this.sendQueue = new ArrayList<byte[]>();
			this.stop = false;

			// Each run writes at most one queued array, so a backlog drains one array per run.
			sendWorker = WorkerFactory.getInstance().createAWorker("TmpSSLSocketClient_sendWorker_" + fromIp + ":" + fromPort,
					new JobDefine() {
						public void doJob(JobBean job) {
							try {
								byte[] sendData = getASendData();
								if (sendData != null) {
									socket.getOutputStream().write(sendData, 0, sendData.length);
									socket.getOutputStream().flush();
									// Only the one-byte heartbeat is kept out of the log.
									if (sendData.length > 1) {// tcp heart
																	// break no
																	// log
										Log.debug(
												"SSLTcpClientAgent_" + getAgentName() + "->" + "send to : " + getKey() + "->"
														+ MyConverter.showByteArray16(sendData) + " , length="
														+ sendData.length, this.getClass());
									}
								}
							} catch (Exception e) {
								Log.error(e, this.getClass());
								Log.error("TmpSSLSocketClient unInit because of send data error: " + e.getMessage(),
										this.getClass());
								// A failed write closes the whole client, and the stop flag ends
								// its reading thread too.
								unInitMy();
							}
						}
					}, 1000, 50, true);
			// The send worker is created before the thread starts, so unInitMy can always remove
			// it.
			this.start();
		}

		public void addToSendQueue(byte[] data) {
			synchronized (sendQueue) {
				sendQueue.add(data);
			}
		}

		public byte[] getASendData() {
			synchronized (sendQueue) {
				if (sendQueue.size() == 0) {
					return null;
				}
				return sendQueue.remove(0);
			}
		}

		public void stopIt() {
			stop = true;
		}

		/**
		 * Runs once: the socket null check makes repeat calls return early. It stops the reader,
		 * removes the send worker, closes the socket, then notifies listeners and drops this
		 * client from clientMap.
		 */
		public void unInitMy() {
			if (socket == null) {
				return;
			}
			stop = true;
			WorkerFactory.getInstance().removeAWorker(sendWorker.getMyName());
			try {
				socket.close();
			} catch (IOException e) {
				Log.error(e, this.getClass());
			}
			socket = null;
			Log.info("SSLTcpClientAgent_" + getAgentName() + "_" + getKey() + " unInited.");
			whenTcpClientDisConnect(fromIp, fromPort);
			removeTmpSSLSocketClient(this);
		}

		/**
		 * False once the socket is nulled or closed, or either direction is shut down.
		 */
		private boolean socketValid() {
			if (socket == null) {
				return false;
			}
			if (socket.isClosed()) {
				return false;
			}
			if (socket.isInputShutdown()) {
				return false;
			}
			if (socket.isOutputShutdown()) {
				return false;
			}
			return true;
		}

		public void run() {
			Log.info("TmpSSLSocketClient_" + getKey() + " is started", this.getClass());
			sleepIt(500);
			while ((!stop) && socketValid()) {
				try {
					// A fresh buffer per read; only the first len bytes are copied out.
					byte[] buffer = new byte[BUFFER_SIZE];
					int len = -1;
					// Reads up to BUFFER_SIZE bytes. One read may hold part of a message or
					// several messages; they are cut into whole frames below. End of stream
					// means the peer closed.
					if ((len = socket.getInputStream().read(buffer)) == -1) {
						unInitMy();
						break;
					}
					{
						byte[] data = MyConverter.gnrNewArray2(buffer, 0, len);
						if (LOG_INFO) {
							Log.debug("SSLTcpClientAgent_" + getAgentName() + "->receive : " + MyConverter.showByteArray16(data)
									+ " , len=" + len, this.getClass());
						}
						// The reply is built from the raw chunk, not from frames, and written
						// straight to the socket, so it can go out ahead of queued data.
						if (autoReply) {
							byte[] replyData = autoReplyListener.gnrAutoReplayData(data);
							if (replyData != null) {
								OutputStream curOs = socket.getOutputStream();
								curOs.write(replyData, 0, replyData.length);
								curOs.flush();
							}
						}
						for (byte[] frame : SAPkg.cutFrames(pending, data)) {
							// A frame of exactly one 0xFF byte is the heartbeat and is dropped.
							if (frame.length == 1 && frame[0] == (byte) 0xFF) {
								continue;
							}
							SAPkg sPkg = SAPkg.myDeSerialize(frame);
							if (sPkg == null) {
								processReceivedDataByClient(frame, fromIp, fromPort);
								continue;
							}
							sPkg.setIp(fromIp);
							sPkg.setPort(fromPort);
							// A piece of a split package waits until all its pieces are in.
							if (!sPkg.isComplete()) {
								sPkgMergeMgr.addPkg(sPkg);
								// The merged package replaces sPkg only once the last piece is in;
								// until then nothing is delivered.
								sPkg = sPkgMergeMgr.isComplete(sPkg.getPkgId()) ? sPkgMergeMgr.getCompletePkg(sPkg.getPkgId()) : null;
								sPkgMergeMgr.removeTimeout();
							}
							if (sPkg != null) {
								processReceivedDataSAPkgByClient(sPkg);
							}
						}
					}
				} catch (Exception e) {
				}
				// Any exception, a read timeout included, is ignored and the loop reads again
				// after 50 ms while the socket stays valid.
				sleepIt(50);
			}
			Log.info("TmpSSLSocketClient_" + getKey() + " is stopped", this.getClass());
		}
	}
}
