/*
 * Runs a TCP listening socket on a port and keeps one TcpClientAgent per accepted connection in a
 * map that the accept worker, send, the lookups and shutdown all share. init must run first: it
 * opens the socket and starts a WorkerFactory worker whose job accepts one connection per run,
 * replacing any agent already held for the same remote address and port. Outgoing data is routed
 * through the map by ip and port. The public connect, disconnect and received-data methods pass
 * each event on to every registered listener in the order the listeners were added.
 */
package ssin.socket;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ssin.timerworker.JobBean;
import ssin.timerworker.JobDefine;
import ssin.timerworker.Worker;
import ssin.timerworker.WorkerFactory;
import ssin.util.Log;

public class TcpServerAgent implements SocketAgent {
	private String agentName;
	private int port;
	/**
	 * Set true only at the end of a successful init and false again in unInit; send, sendPkg and
	 * unInit do nothing while it is false.
	 */
	private boolean initSucc = false;
	private Worker tcpWorker;
	
	private List<SAReceiveDataListener> sAReceiveDataListeners;
	/**
	 * Keyed by each client agent's own name; the accept job and send synchronize on this map.
	 * unInit sets it to null.
	 */
	private Map<String, TcpClientAgent> clientMap;
	private ServerSocket serverSocket = null;
	
	private SAAutoReplyListener autoReplyListener;
	/**
	 * volatile because the accept job reads it on the worker thread while setAutoReplayListener
	 * writes it on the caller's thread.
	 */
	private volatile boolean autoReply = false;
	
	public TcpServerAgent(String agentName, int port) {
		this.agentName = agentName;
		this.port = port;
		this.sAReceiveDataListeners = new ArrayList<SAReceiveDataListener>();
		this.initSucc = false;
		this.clientMap = new HashMap<String, TcpClientAgent>();
		this.autoReply = false;
	}
	
	
	/* (non-Javadoc)
	 * @see ssin.socket.SocketAgent#getAgentType()
	 */
	@Override
	public int getAgentType() {
		return TYPE_TCP_SERVER;
	}
	
	/* (non-Javadoc)
	 * @see ssin.socket.SocketAgent#getAgentName()
	 */
	@Override
	public String getAgentName() {
		return this.agentName;
	}
	
	/* (non-Javadoc)
	 * @see ssin.socket.SocketAgent#addSAReceiveDataListener(ssin.socket.SAReceiveDataListener)
	 */
	@Override
	public void addSAReceiveDataListener(SAReceiveDataListener sAReceiveDataListener) {
		this.sAReceiveDataListeners.add(sAReceiveDataListener);
	}
	
	/* (non-Javadoc)
	 * @see ssin.socket.SocketAgent#isInitSucc()
	 */
	@Override
	public boolean isInitSucc() {
		return this.initSucc;
	}

	/* (non-Javadoc)
	 * @see ssin.socket.SocketAgent#init()
	 */
	@Override
	public void init() {
		try{
			// Binding throws if the port is already taken, which lands in the catch below and
			// leaves initSucc false.
			this.serverSocket = new ServerSocket(port);
			tcpWorker = WorkerFactory.getInstance()
					.createAWorker("TcpServerAgent_"+this.agentName+":"+this.port, new JobDefine() {
				@Override
				public void doJob(JobBean jb) {
					Socket client = null;
					try{
						// accept blocks until a client connects, so each run of this job handles
						// at most one connection.
						client = TcpServerAgent.this.serverSocket.accept();
						client.setKeepAlive(true);
						client.setOOBInline(true);
						// With a 30000 ms read timeout, a blocking read on this socket that waits
						// longer throws SocketTimeoutException.
						client.setSoTimeout(30000);
					}
					catch(IOException ioe){
						Log.error(ioe, TcpServerAgent.class);
						// A failed accept is logged and the job ends without touching the map.
						client = null;
					}
					
					synchronized(TcpServerAgent.this.clientMap){
						if(client != null){
							String curAgentName = client.getInetAddress().getHostAddress()+":"+client.getPort();
							Log.debug("1111->accept a new socket connection: "+curAgentName, this.getClass());
							// A second connection from the same address and port replaces the
							// first: the old agent is shut down and dropped before the new one is
							// stored.
							if(TcpServerAgent.this.clientMap.containsKey(curAgentName)){
								Log.debug("1111->contains a same socket connection: "+curAgentName, this.getClass());
								TcpClientAgent oldone = TcpServerAgent.this.clientMap.get(curAgentName);
								if(oldone != null){
									Log.debug("1111->close old socket: "+curAgentName, this.getClass());
									
									oldone.unInit();
								}
								Log.debug("1111->remove old socket: "+curAgentName, this.getClass());
								TcpServerAgent.this.clientMap.remove(curAgentName);
							}
							
							TcpClientAgent clientAgent = new TcpClientAgent(TcpServerAgent.this, client);
							// The auto reply listener is handed over only here, so a later
							// setAutoReplayListener call does not reach clients that are already
							// connected.
							if(TcpServerAgent.this.autoReply){
								clientAgent.setAutoReplayListener(TcpServerAgent.this.autoReplyListener);
							}
							clientAgent.init();
							Log.debug("1111->put the new socket connection: "+curAgentName+" into Map", this.getClass());
							// Stored under the agent's own name, the same key removeClientAgent
							// uses to drop it.
							TcpServerAgent.this.clientMap.put(clientAgent.getAgentName(), clientAgent);
							showAllCAInfo();
						}
					}	
				}
			}, 1000, 100, true);
			this.initSucc = true;
			Log.info("TcpServerAgent_"+this.getAgentName()+":"+this.getAgentPort()+" inited.", TcpServerAgent.class);
		}
		catch(Exception e){
			Log.error(e, TcpServerAgent.class);
			this.initSucc = false;
			this.serverSocket = null;
		}
	}
	/**
	 * Logs the client count and then each client's name; it runs after every add and every remove.
	 */
	public void showAllCAInfo(){
		Log.info("TcpServerAgent_"+this.getAgentName()+"->"
				+"TcpClientAgent count : "+clientMap.size());
		Set<String> keys = clientMap.keySet();
		Iterator<String> interkey = keys.iterator();
		while(interkey.hasNext()){
			String key = interkey.next();
			Log.info("TcpServerAgent_"+this.getAgentName()+"->"
					+"TcpClientAgent info : "+clientMap.get(key).getAgentName());
		}
	}
	
	
	/* (non-Javadoc)
	 * @see ssin.socket.SocketAgent#sendPkg(ssin.socket.SAPkg)
	 */
	@Override
	public void sendPkg(SAPkg pkg) {
		if(!this.initSucc){
			return;
		}
		if(pkg == null){
			return ;
		}
		// A package flagged for splitting is sent as its parts, each to the ip and port that part
		// carries; a null or empty split sends nothing.
		if(pkg.isNeedChaifen()){
			SAPkg[] pkgs = pkg.chaifenPkgs();
			if(pkgs != null && pkgs.length > 0){
				for (int i = 0; i < pkgs.length; i++) {
					this.send(pkgs[i].mySerialize(), pkgs[i].getIp(), pkgs[i].getPort());
				}
			}
			else{
				return;
			}
		}
		else{
			this.send(pkg.mySerialize(), pkg.getIp(), pkg.getPort());
		}
		
	}
	/* (non-Javadoc)
	 * @see ssin.socket.SocketAgent#send(byte[], java.lang.String, int)
	 */
	@Override
	public synchronized void send(byte[] data, String targetIp, int targetPort) {
		if(!this.initSucc){
			return;
		}
		synchronized(this.clientMap){
			if(targetPort <= 0){/*群发：发给所有对应ip的客户端*/	
				// A failed send unInits the client, which removes it from the map: iterate a copy.
				for(TcpClientAgent clientAgent : new ArrayList<TcpClientAgent>(clientMap.values())){
					if(clientAgent.getCurIp().equals(targetIp)){
						clientAgent.send(data, targetIp, targetPort);
					}
				}
				return;
			}
			// Otherwise the exact "ip:port" key selects one client, and an unknown key drops the
			// data without logging.
			TcpClientAgent clientAgent = this.clientMap.get(targetIp+":"+targetPort);
			if(clientAgent == null){
				return;
			}
			clientAgent.send(data, targetIp, targetPort);
		}
	}
	
	/* (non-Javadoc)
	 * @see ssin.socket.SocketAgent#unInit()
	 */
	@Override
	public void unInit() {
		// Only an agent whose init succeeded has workers and a socket to close.
		if(!this.initSucc){
			return;
		}
		// Cleared first, so send calls made during shutdown return at once.
		this.initSucc = false;
		try {
			// The accept worker is removed under the name init gave it.
			WorkerFactory.getInstance().removeAWorker(tcpWorker.getMyName());
			// TcpClientAgent.unInit removes the client from the map: iterate a copy.
			for(TcpClientAgent clientAgent : new ArrayList<TcpClientAgent>(clientMap.values())){
				clientAgent.unInit();
			}
			clientMap.clear();
			clientMap = null;
			// Closing the server socket makes an accept that is blocked on the worker thread
			// throw, and the accept job logs that.
			if(this.serverSocket != null){
				this.serverSocket.close();
			}
			this.serverSocket = null;
			Log.info("TcpServerAgent_"+this.getAgentName()+":"+this.getAgentPort()+" unInited.", TcpServerAgent.class);
		} catch (IOException e) {
			Log.error(e, TcpServerAgent.class);
		}
	}
	
	/**
	 * Drops the client under its agent name and then logs the clients that are left.
	 */
	public void removeClientAgent(TcpClientAgent clientAgent){
		this.clientMap.remove(clientAgent.getAgentName());
		showAllCAInfo();
	}

	/**
	 * Each of these fan-out methods calls every listener in the order the listeners were added.
	 */
	public void whenTcpClientConnect(String client_ip, int client_port){
		for(SAReceiveDataListener listener : this.sAReceiveDataListeners){
			listener.whenTcpClientConnect(client_ip, client_port);
		}
	}
	public void whenTcpClientDisConnect(String client_ip, int client_port){
		for(SAReceiveDataListener listener : this.sAReceiveDataListeners){
			listener.whenTcpClientDisConnect(client_ip, client_port);
		}
	}
	public void processReceivedDataByClient(byte[] data, String fromIp, int fromPort){
		for(SAReceiveDataListener listener : sAReceiveDataListeners){
			listener.processReceivedData(data, fromIp, fromPort);
		}
	}
	public void processReceivedDataSAPkgByClient(SAPkg pkg){
		for(SAReceiveDataListener listener : sAReceiveDataListeners){
			listener.processReceivedSAPkg(pkg);
		}
	}

	@Override
	public int getAgentPort() {
		return this.port;
	}

	@Override
	public String getAgentInfo() {
		return "TcpServerAgent_"+this.agentName+":"+this.port
				+" , TcpClientAgent' count is "+this.clientMap.size();
	}

	/**
	 * autoReply follows whether the listener is non-null; only clients accepted after this call
	 * receive it.
	 */
	@Override
	public void setAutoReplayListener(SAAutoReplyListener autoReplayListener) {
		this.autoReplyListener = autoReplayListener;
		if(autoReplyListener != null){this.autoReply = true;}
		else{this.autoReply = false;}
	}
	public SAAutoReplyListener getAutoReplyListener(){
		return this.autoReplyListener;
	}
	
	/**
	 * Scans the map in order and returns the first client whose current ip and agent port both
	 * match, or null if none does.
	 */
	public TcpClientAgent findClient(String ip, int port){
		Set<String> keys = this.clientMap.keySet();
		Iterator<String> iterator = keys.iterator();
		TcpClientAgent client;
		while(iterator.hasNext()){
			String key = iterator.next();
			client = this.clientMap.get(key);
			if(client.getCurIp().equals(ip) && client.getAgentPort() == port){
				return client;
			}
		}
		return null;
	}
	/**
	 * A null ip selects every client. Returns null rather than an empty array when nothing
	 * matches.
	 */
	public TcpClientAgent[] findClients(String ip){
		List<TcpClientAgent> list = new ArrayList<TcpClientAgent>();
		Set<String> keys = this.clientMap.keySet();
		Iterator<String> iterator = keys.iterator();	
		TcpClientAgent client;
		while(iterator.hasNext()){
			String key = iterator.next();
			client = this.clientMap.get(key);
			if(ip == null){
				list.add(client);
			}
			else if(client.getCurIp().equals(ip)){
				list.add(client);
			}
		}
		int size = list.size();
		if(size == 0){
			return null;
		}
		TcpClientAgent[] array = new TcpClientAgent[size];
		for (int i = 0; i < array.length; i++) {
			array[i] = list.get(i);
		}
		list.clear();
		return array;
	}
}
