/*
 * Binds a UDP socket on a port and divides its work between two WorkerFactory workers. A receive
 * worker blocks on one datagram per run, answers it through the auto reply listener when one is
 * set, and then queues it. A processor worker decodes the queued datagrams and hands them to the
 * listeners. Datagrams that are not SAPkg data reach the listeners as raw bytes, while SAPkg
 * fragments are collected in SAPkgMergeMgr until the whole package has arrived. init must succeed
 * before send, sendPkg or unInit do anything.
 */
package ssin.socket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import ssin.timerworker.JobBean;
import ssin.timerworker.JobDefine;
import ssin.timerworker.Worker;
import ssin.timerworker.WorkerFactory;
import ssin.util.Log;
import ssin.util.MyConverter;

public class UDPAgent implements SocketAgent {
	private String agentName;
	private DatagramSocket ds;
	private int port;
	private boolean initSucc = false;
	/**
	 * Holds fragments by package id until their package is complete; only the processor worker's
	 * job uses it.
	 */
	private SAPkgMergeMgr sPkgMergeMgr;
	private Worker udpWorker;
	/**
	 * Takes the UdpPackage jobs queued by the receive worker; it is null before init and after
	 * unInit.
	 */
	private Worker workerProcessor = null;
	private List<SAReceiveDataListener> sAReceiveDataListeners;
	private SAAutoReplyListener autoReplyListener;
	private volatile boolean autoReply = false;
	
	public UDPAgent(String agentName, int port) {
		this.agentName = agentName;
		this.port = port;
		this.sAReceiveDataListeners = new ArrayList<SAReceiveDataListener>();
		this.initSucc = false;
		this.autoReply = false;
		this.sPkgMergeMgr = new SAPkgMergeMgr();
	}
	/* (non-Javadoc)
	 * @see ssin.socket.SocketAgent#init()
	 */
	@Override
	public void init() {
		try{
			this.ds = new DatagramSocket(this.port);
			this.udpWorker = WorkerFactory.getInstance()
					.createAWorker("UDPAgent_"+this.agentName+":"+this.port, new JobDefine() {
				@Override
				public void doJob(JobBean job) {
					// Checked before blocking, so a run that starts after unInit returns at once.
					if(!UDPAgent.this.initSucc){
						return ;
					}
					// Large enough for any datagram, so a SAPkg of PKG_DATA_MAX_SIZE data bytes
					// and its header is never cut.
					byte[] buffer = new byte[65536];
					DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
					try {
						UDPAgent.this.ds.receive(dp);
						handleData(dp);
					} catch (IOException e) {
						Log.error(e, UDPAgent.class);
					}
				}
				private void handleData(DatagramPacket dp){
					// getData returns the whole buffer, and only the first getLength bytes belong
					// to this datagram, so a 12-byte datagram is copied into a 12-byte array.
					byte[] data = dp.getData();
					byte[] array = new byte[dp.getLength()];
					for (int i = 0; i < dp.getLength(); i++) {
						array[i] = data[i];
					}
					UdpPackage udpPackage = new UdpPackage();
					udpPackage.setData(array);
					udpPackage.setFromIp(dp.getAddress().getHostAddress());
					udpPackage.setFromPort(dp.getPort());
					Log.info(UDPAgent.this.udpWorker.getMyName()+"->receive:("+udpPackage.getFromIp()+":"+
							udpPackage.getFromPort()+")->"+MyConverter.showByteArray16(array), UDPAgent.class);
					// The auto reply is sent from the receive thread before the data is queued, so
					// it goes out before any listener sees the data.
					// 监听器只读一次：另一线程可能正把它设为null
					SAAutoReplyListener replyListener = UDPAgent.this.autoReplyListener;
					if(UDPAgent.this.autoReply && replyListener != null){
						byte[] replyData = replyListener.gnrAutoReplayData(array);
						if(replyData != null){
							UDPAgent.this.send(replyData, udpPackage.getFromIp(), udpPackage.getFromPort());
						}
					}
					JobBean tmpJob = new JobBean(udpPackage);
					// When no processor worker is set, the datagram is dropped after it has been
					// logged and any auto reply has been sent.
					if(UDPAgent.this.workerProcessor != null){
						UDPAgent.this.workerProcessor.addJob(tmpJob);
					}
				}
			}, 500, 1, true);
			this.workerProcessor = WorkerFactory.getInstance().createAWorker("UDPAgent_Processor_"+this.getAgentName(), new JobDefine() {
				
				@Override
				public void doJob(JobBean job) {
					// Data that SAPkg cannot decode goes to every listener as raw bytes together
					// with the sender address.
					if(job.getJob() instanceof UdpPackage){
						UdpPackage udpPackage = (UdpPackage)job.getJob();
						if(!SAPkg.isCanDeSerialize(udpPackage.getData())){
							for(SAReceiveDataListener listener : sAReceiveDataListeners){
								listener.processReceivedData(udpPackage.getData(), 
										udpPackage.getFromIp(), udpPackage.getFromPort());
							}
							return;
						}
						/*do pkg*/
						SAPkg sPkg = SAPkg.myDeSerialize(udpPackage.getData());
						if(sPkg == null){return;}
						// The package is stamped with the sender's address before any listener
						// sees it.
						sPkg.setIp(udpPackage.getFromIp());
						sPkg.setPort(udpPackage.getFromPort());
						// A package that is complete on its own is delivered at once and bypasses
						// the merge manager.
						if(sPkg.isComplete()){
							for(SAReceiveDataListener listener : sAReceiveDataListeners){
								listener.processReceivedSAPkg(sPkg);
							}
							return;
						}
						// A fragment is filed under its package id; once that id is complete, the
						// merged package is delivered.
						UDPAgent.this.sPkgMergeMgr.addPkg(sPkg);
						if(UDPAgent.this.sPkgMergeMgr.isComplete(sPkg.getPkgId())){
							SAPkg mainPkg = UDPAgent.this.sPkgMergeMgr.getCompletePkg(sPkg.getPkgId());
							if(mainPkg != null){
								for(SAReceiveDataListener listener : sAReceiveDataListeners){
									listener.processReceivedSAPkg(mainPkg);
								}
							}
						}
						// removeTimeout runs only on this fragment path, not after raw data or
						// whole packages.
						UDPAgent.this.sPkgMergeMgr.removeTimeout();
					}
					
				}
			}, 200, 5, false);
			this.initSucc = true;
			Log.info("UDPAgent_"+this.getAgentName()+":"+this.getAgentPort()+" inited.", UDPAgent.class);
		}
		catch(Exception e){
			Log.error(e, UDPAgent.class);
			this.initSucc = false;
			this.ds = null;
		}
	}
	/* (non-Javadoc)
	 * @see ssin.socket.SocketAgent#unInit()
	 */
	@Override
	public void unInit() {
		if(this.initSucc){
			try{
				// Closing the socket first makes a receive that is blocked on the worker thread
				// throw, and the receive job logs that.
				this.ds.close();
				// The listeners are cleared here, so an agent that is initialised again needs its
				// listeners added anew.
				this.sAReceiveDataListeners.clear();
				WorkerFactory.getInstance().removeAWorker(this.udpWorker.getMyName());
				WorkerFactory.getInstance().removeAWorker(this.workerProcessor.getMyName());
				this.udpWorker = null;
				this.workerProcessor = null;
			}
			catch(Exception e){
				Log.error(e, UDPAgent.class);
			}
			this.initSucc = false;
			this.ds = null;
			Log.info("UDPAgent_"+this.getAgentName()+":"+this.getAgentPort()+" unInited.", UDPAgent.class);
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
		// Unlike the TCP server, a port of zero or less does not mean a broadcast here; the
		// package is dropped.
		if(pkg.getPort() <= 0){
			return ;
		}
		// A package flagged for splitting is sent as its parts, each to the address that part
		// carries.
		if(pkg.isNeedChaifen()){
			SAPkg[] pkgs = pkg.chaifenPkgs();
			Log.info("Seperate to "+pkgs.length+" pkgs.");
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
	public synchronized void send(byte[] data, String targetIp, int port) {
		if(!this.initSucc){
			return;
		}
		if(port <= 0){return;}
		try{
			if(this.ds == null || this.ds.isClosed() == true){
				Log.error("DatagramSocket is null or closed", UDPAgent.class);
				return;
			}
			// targetIp may be a host name or a literal address; if it cannot be resolved, the
			// error is logged and nothing is sent.
			InetAddress target = InetAddress.getByName(targetIp);
			DatagramPacket dp = new DatagramPacket(data, data.length, target, port);
			this.ds.send(dp);
			Log.info(this.udpWorker.getMyName()+"->send to : "+"("+targetIp+":"+port+")->"
					+MyConverter.showByteArray16(data), UDPAgent.class);
			// Pauses 3 ms after each datagram while the lock is held, so the fragments from one
			// sendPkg call go out at least 3 ms apart and other senders wait in the meantime.
			Thread.sleep(3);		
		}
		catch(Exception e){
			Log.error(e, UDPAgent.class);
		}
	}
	
	/**
	 * Carries one received datagram's bytes and its sender address from the receive worker to the
	 * processor worker.
	 */
	private class UdpPackage{
		private String fromIp;
		private int fromPort;
		private byte[] data;
		public String getFromIp() {
			return fromIp;
		}
		public void setFromIp(String fromIp) {
			this.fromIp = fromIp;
		}
		public int getFromPort() {
			return fromPort;
		}
		public void setFromPort(int fromPort) {
			this.fromPort = fromPort;
		}
		public byte[] getData() {
			return data;
		}
		public void setData(byte[] data) {
			this.data = data;
		}
	}
	/* (non-Javadoc)
	 * @see ssin.socket.SocketAgent#getAgentType()
	 */
	@Override
	public int getAgentType() {
		return TYPE_UDP;
	}
	/* (non-Javadoc)
	 * @see ssin.socket.SocketAgent#getAgentName()
	 */
	@Override
	public String getAgentName() {
		return this.agentName;
	}
	/* (non-Javadoc)
	 * @see ssin.socket.SocketAgent#getAgentPort()
	 */
	@Override
	public int getAgentPort() {
		return this.port;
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
	
	@Override
	public String getAgentInfo() {
		return "UDPAgent_"+this.agentName+":"+this.port;
	}
	
	
	/**
	 * autoReply follows whether the listener is non-null; the receive job reads both for each
	 * datagram, so a change applies from the next datagram onward.
	 */
	@Override
	public void setAutoReplayListener(SAAutoReplyListener autoReplayListener) {
		this.autoReplyListener = autoReplayListener;
		if(autoReplyListener != null){this.autoReply = true;}
		else{this.autoReply = false;}
	}
}
