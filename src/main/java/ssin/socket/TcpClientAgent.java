/*
 * Wraps one TCP connection in one of two roles: a connection accepted by a TcpServerAgent (parent
 * set, socket supplied), or a standalone client that opens its own socket in init. init starts a
 * reader worker, which reads chunks, sends any auto-reply, cuts the stream into frames using the
 * pending buffer and queues each frame to a processor worker. The processor decodes SAPkg
 * packages, merges fragments by package id and delivers the result to the parent or to the
 * listeners. Sending writes straight to the socket, and unInit stops the workers, closes the
 * socket and tells the parent.
 */
package ssin.socket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import javax.net.SocketFactory;

import ssin.timerworker.JobBean;
import ssin.timerworker.JobDefine;
import ssin.timerworker.Worker;
import ssin.timerworker.WorkerFactory;
import ssin.util.Log;
import ssin.util.MyConverter;

public class TcpClientAgent implements SocketAgent {
  /**
   * A non-null parent marks an accepted connection; it decides where received data goes and who is
   * told about connect and disconnect.
   */
  private TcpServerAgent parent;
  private Socket socket = null;
  private long lastConnTime = 0;
  /**
   * For an accepted connection these hold the remote peer's address; for a standalone client they
   * hold the local address once init has connected.
   */
  private String curIp = null;
  private int curPort ;
  private int serverPort ;
  private String serverIp;
  private String agentName;

  /**
   * Holds partial packages until every fragment of a package id has arrived.
   */
  private SAPkgMergeMgr sPkgMergeMgr;

  private Worker workerReader = null;
  private Worker workerProcessor = null;
  private Worker workerTimeoutChecker = null;

  private List<SAReceiveDataListener> sAReceiveDataListeners;
  /**
   * FIFO of outgoing byte arrays, guarded by synchronizing on the list itself.
   */
  private List<byte[]> sendQueue;
  // 收到但还未成帧的字节
  private ByteArrayOutputStream pending = new ByteArrayOutputStream();

  /**
   * The name becomes the peer's "ip:port". init must still be called to start the workers and
   * notify the parent.
   */
  public TcpClientAgent(TcpServerAgent parent, Socket socket) {
    this.parent = parent;
    this.socket = socket;
    curIp = socket.getInetAddress().getHostAddress();
    curPort = socket.getPort();
    this.agentName = curIp + ":" + curPort;
    lastConnTime = System.currentTimeMillis();
    sAReceiveDataListeners = new ArrayList<SAReceiveDataListener>();
    initSucc = false;
    autoReply = false;
    sPkgMergeMgr = new SAPkgMergeMgr();
    sendQueue = new ArrayList<byte[]>();
  }

  /**
   * No socket exists until init connects. curIp is replaced by the real local address there, and a
   * localPort of 0 is replaced by the port the system assigned.
   */
  public TcpClientAgent(String agentName, String serverIp, int serverPort, int localPort) {
    this.agentName = agentName;
    this.parent = null;
    this.socket = null;
    curIp = "127.0.0.1";
    curPort = localPort;
    lastConnTime = System.currentTimeMillis();
    sAReceiveDataListeners = new ArrayList<SAReceiveDataListener>();
    initSucc = false;
    this.serverIp = serverIp;
    this.serverPort = serverPort;
    autoReply = false;
    sPkgMergeMgr = new SAPkgMergeMgr();
    sendQueue = new ArrayList<byte[]>();
  }

  public void addToSendQueue(byte[] data){
    synchronized (sendQueue) {
      sendQueue.add(data);
    }
  }

  /**
   * Removes and returns the oldest queued array, or null when the queue is empty.
   */
  public byte[] getASendData(){
    synchronized (sendQueue) {
      if(sendQueue.size() == 0) return null;
      return sendQueue.remove(0);
    }
  }

  @Override
  public void addSAReceiveDataListener(SAReceiveDataListener listener) {
    sAReceiveDataListeners.add(listener);
  }

  @Override
  public String getAgentName() {
    return agentName;
  }

  @Override
  public int getAgentPort() {
    return curPort;
  }

  public String getCurIp() {
    return curIp;
  }

  @Override
  public int getAgentType() {
    return TYPE_TCP_CLIENT;
  }

  @Override
  public synchronized void init() {
    // Only the standalone client connects here, because an accepted connection already has its
    // socket.
    if (parent == null) {
      try {
        // A positive port is bound explicitly; otherwise the system assigns one, which is read
        // back so getAgentPort reports it.
        if (curPort > 0) {
          socket = SocketFactory.getDefault().createSocket(serverIp, serverPort, null, curPort);
        }
        else {
          socket = SocketFactory.getDefault().createSocket(serverIp, serverPort);
          curPort = socket.getLocalPort();
        }

        socket.setKeepAlive(true);
        socket.setOOBInline(true);
        // The 30-second read timeout makes each blocking read in the reader return with
        // SocketTimeoutException when idle, rather than waiting forever.
        socket.setSoTimeout(30000);
        curIp = socket.getLocalAddress().getHostAddress();
        Log.info("TcpClientAgent_" + this.getAgentName() + "_" + curIp + ":" + curPort + " inited. "+
            "to Server: " + this.serverIp + ":" + this.serverPort, TcpClientAgent.class);
        initSucc = true;
      }
      catch (IOException e) {
        Log.error(e, TcpClientAgent.class);
        initSucc = false;
        return;
      }

    }

    workerTimeoutChecker = WorkerFactory.getInstance().createAWorker(
        "TcpClientAgent_TimeoutChecker_" + this.getAgentName(),
        new JobDefine() {
          @Override
          public void doJob(JobBean job) {
            // Timeout checking is switched off.
            boolean testflag = true;
            if (testflag) {
              return;
            }
            if (parent != null) {
              return;
            }
          }
        }, 60 * 60 * 1000l, 60 * 60 * 1000l, true);
    // Decoding and delivery of each frame run on this worker, not on the reader thread.
    workerProcessor = WorkerFactory.getInstance().createAWorker("TcpClientAgent_Processor_" + this.getAgentName(),
        new JobDefine() {
          @Override
          public void doJob(JobBean job) {
            if (job.getJob() instanceof byte[]) {
              byte[] array = (byte[]) job.getJob();
              processReceived(array);
            }
          }
        }, 500, 200, false);

    workerReader = WorkerFactory.getInstance().createAWorker("TcpClientAgent_Reader_" + this.getAgentName(),
        new JobDefine() {
          @Override
          public void doJob(JobBean jobBean) {
            // After unInit the socket is null, and a reader run still pending just returns.
            if (socket == null) {
              return;
            }

            try {
              InputStream curIs = socket.getInputStream();
              // Blocks until data, end of stream or the read timeout. A timeout only means no data
              // yet; end of stream means the peer closed, and the agent is closed too.
              byte[] buffer = new byte[BUFFER_SIZE];
              int len = -1;
              try {
                len = curIs.read(buffer);
              }
              catch (SocketTimeoutException te) {
                return;
              }
              if (len == -1) {
                Log.info("TcpClientAgent_" + getAgentName() + " peer closed.", TcpClientAgent.class);
                unInit();
                return;
              }
              lastConnTime = System.currentTimeMillis();
              // Copies only the len bytes actually read, so later stages never see stale buffer
              // contents.
              byte[] data = Arrays.copyOf(buffer, len);

              Log.debug(workerReader.getMyName() + "->receive : " + MyConverter.showByteArray16(data) + " , len=" + len, TcpClientAgent.class);

              // Reading the field once into a local means a concurrent setAutoReplayListener(null)
              // between the check and the call cannot cause a null dereference.
              SAAutoReplyListener replyListener = autoReplyListener;
              // The reply is produced from the raw chunk before framing, so it runs once per read,
              // not once per frame.
              if (autoReply == true && replyListener != null) {
                byte[] replyData = replyListener.gnrAutoReplayData(data);
                if (replyData != null) {
                  send(replyData, null, 0);
                }
              }

              // Each whole frame is one job; a single 0xFF byte (heartbeat) is ignored.
              for (byte[] frame : SAPkg.cutFrames(pending, data)) {
                // -1 is 0xFF as a signed byte. A frame is dropped when the processor does not
                // exist.
                if (workerProcessor != null && !(frame.length == 1 && frame[0] == -1)) {
                  workerProcessor.addJob(new JobBean(frame));
                }
              }
            }
            catch (Exception e) {
              Log.error(e, TcpClientAgent.class);
              Log.error("2222 unInit within workerReader", TcpClientAgent.class);
              unInit();
            }
          }
        }, 1000, 50, true);

    Log.info("TcpClientAgent_" + this.getAgentName() + " inited.");
    // Reached for both roles; for an accepted connection this is where initSucc first becomes
    // true.
    initSucc = true;

    if (parent != null) {
      // Tells the parent that the peer at curIp:curPort is now connected.
      parent.whenTcpClientConnect(curIp, curPort);
    }
  }

  private void processReceived(byte[] array){
    if (parent != null) {
      processForParent(array);
    }
    else{
      processForListeners(array);
    }
  }
  
  private void processForParent(byte[] array){
    // Bytes that are not an SAPkg go to the parent unchanged, tagged with the peer's address.
    if(!SAPkg.isCanDeSerialize(array)){
      parent.processReceivedDataByClient(array, curIp, curPort);
      return;
    }
    SAPkg sPkg = SAPkg.myDeSerialize(array);
    // Bytes that cannot be decoded are dropped without notice.
    if(sPkg == null) return;
    // The package is tagged with the peer's address before any delivery or merge.
    sPkg.setIp(curIp);
    sPkg.setPort(curPort);
    if(sPkg.isComplete()){
      parent.processReceivedDataSAPkgByClient(sPkg);      
      return;
    }
    
    // Complete it.
    sPkgMergeMgr.addPkg(sPkg);
    // Only when the last missing fragment arrives is the merged package fetched and delivered; a
    // null result delivers nothing.
    if(sPkgMergeMgr.isComplete(sPkg.getPkgId())){
      SAPkg mainPkg = sPkgMergeMgr.getCompletePkg(sPkg.getPkgId());
      if(mainPkg != null){
        parent.processReceivedDataSAPkgByClient(mainPkg);        
      }
    }
    // To remove timeout pkgs.
    sPkgMergeMgr.removeTimeout();
  }
  
  /**
   * Same flow as processForParent, but delivery goes to every listener and packages are tagged with
   * the server's ip and port.
   */
  private void processForListeners(byte[] array){
    if(!SAPkg.isCanDeSerialize(array)){
      for (SAReceiveDataListener listener : sAReceiveDataListeners) {
        listener.processReceivedData(array, serverIp, serverPort);
      }
      return;
    }
    SAPkg sPkg = SAPkg.myDeSerialize(array);
    if(sPkg == null) return;
    sPkg.setIp(serverIp);
    sPkg.setPort(serverPort);
    if(sPkg.isComplete()){
      for (SAReceiveDataListener listener : sAReceiveDataListeners) {
        listener.processReceivedSAPkg(sPkg);
      }
      return;
    }
    
    // Complete it.
    sPkgMergeMgr.addPkg(sPkg);
    if(sPkgMergeMgr.isComplete(sPkg.getPkgId())){
      SAPkg mainPkg = sPkgMergeMgr.getCompletePkg(sPkg.getPkgId());
      if(mainPkg != null){
        for (SAReceiveDataListener listener : sAReceiveDataListeners) {
          listener.processReceivedSAPkg(mainPkg);
        }
      }
    }
    // To remove timeout pkgs.
    sPkgMergeMgr.removeTimeout();
  }
  
  /**
   * volatile because init and unInit write it from one thread while senders and readers check it
   * from others.
   */
  private volatile boolean initSucc = false;
  @Override
  public boolean isInitSucc() {
    return initSucc;
  }

  @Override
  public void sendPkg(SAPkg pkg) {
    // Before a successful init, or after unInit, packages are dropped silently.
    if(!initSucc) return;
    if(pkg == null) return;
    // When splitting gives no parts, nothing is sent, because the whole-package branch below is
    // not taken.
    if(pkg.isNeedChaifen()){
      SAPkg[] pkgs = pkg.chaifenPkgs();
      Log.info("Seperate to " + pkgs.length + " pkgs.");
      if(pkgs != null && pkgs.length > 0){
        for(int i=0;i<pkgs.length;i++){
          this.send(pkgs[i].mySerialize(), pkgs[i].getIp(), pkgs[i].getPort());
        }
        return;
      }
    }
    else{
      this.send(pkg.mySerialize(), pkg.getIp(), pkg.getPort());
    }
  }  
  
  /**
   * Writes the bytes exactly as given and flushes. It is not synchronized itself; send adds the
   * lock. An IOException closes the agent, while any other exception is only logged.
   */
  public void sendForInside(byte[] data) {
    if(!initSucc) return;
    
    try {
      OutputStream curOs = socket.getOutputStream();
      curOs.write(data, 0, data.length);
      curOs.flush();

      String toString = null;
      // The log names the peer for an accepted connection and the server for a standalone client.
      if (parent != null) {
        toString = curIp + ":" + curPort;
      }
      else {
        toString = serverIp + ":" + serverPort;
      }
      Log.debug("TcpClientAgent_" + this.getAgentName() + "->send to : " + toString + "->" + MyConverter.showByteArray16(data) + " , length="
          + data.length, TcpClientAgent.class);
    }
    catch (Exception e) {
      Log.error(e, TcpClientAgent.class);
      if (e instanceof IOException) {
        Log.error("2222 unInit within send", TcpClientAgent.class);
        unInit();
      }
    }
  }

  @Override
  public synchronized void send(byte[] data, String ip, int port) {
    this.sendForInside(data);
  }

  @Override
  public synchronized void unInit() {
    // A null socket marks the agent as already closed, so repeated calls do nothing.
    if (socket == null) {
      return;
    }

    // Workers are removed first. Closing the socket then makes any read blocked on it throw, and
    // the reader's own unInit call waits for this lock and then finds socket null.
    WorkerFactory.getInstance().removeAWorker(workerTimeoutChecker.getMyName());
    WorkerFactory.getInstance().removeAWorker(workerProcessor.getMyName());
    WorkerFactory.getInstance().removeAWorker(workerReader.getMyName());
    try {
      socket.close();
    }
    catch (IOException e) {
      Log.error(e, TcpClientAgent.class);
    }
    socket = null;
    // 关闭后 isInitSucc 为 false，发送也不再进行
    initSucc = false;

    Log.info("TcpClientAgent_" + this.getAgentName() + " unInited.");

    // The parent is told of the disconnect and then drops this agent from its own records.
    if (parent != null) {
      parent.whenTcpClientDisConnect(curIp, curPort);
      parent.removeClientAgent(this);
    }
  }

  @Override
  public String getAgentInfo() {
    // The agent's info is just its name.
    return this.getAgentName();
  }

  private SAAutoReplyListener autoReplyListener;
  private volatile boolean autoReply = false;

  /**
   * A null listener turns auto-reply off; any other value turns it on.
   */
  @Override
  public void setAutoReplayListener(SAAutoReplyListener listener) {
    autoReplyListener = listener;
    if (autoReplyListener != null) {
      autoReply = true;
    }
    else {
      autoReply = false;
    }
  }
}
