/*
 * Keeps one registry of socket agents, keyed by agent name, and creates, sends through and shuts
 * down agents on its behalf. Every create method follows the same order: reject a name or port
 * already held by a registered agent by returning null, build the agent, attach any listeners,
 * call init, then register the agent. Agents are registered whether or not init succeeded, so the
 * name stays taken until unInitAll clears the map. The send methods route by name, and unInitAll
 * shuts down every agent and then empties the registry.
 */
package ssin.socket;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ssin.util.Log;

public class SocketAgentMgr {
  /**
   * Created on the first getInstance call and reused by every later call.
   */
  private static SocketAgentMgr instance = null;

  public static SocketAgentMgr getInstance(){
    if(instance == null){
      instance = new SocketAgentMgr();
    }
    return instance;
  }

  /**
   * Keys come from each agent's getAgentName, and isNameInUse keeps them unique. Iteration follows
   * HashMap order, so log output and shutdown order are not the order of creation.
   */
  private Map<String, SocketAgent> agentMap = new HashMap<>();

  private SocketAgentMgr() {
  }

  /**
   * Returns null when the name or a non-zero port is already taken. The listener is optional and
   * is added before init, so it is in place when the agent starts.
   */
  public SocketAgent createUDPAgent(String agentName, int agentPort, SAReceiveDataListener listener) {
    if(this.isNameInUse(agentName)) return null;
    if(this.isPortInUse(agentPort)) return null;

    SocketAgent agent = new UDPAgent(agentName, agentPort);

    if (listener != null) {
      agent.addSAReceiveDataListener(listener);
    }
    agent.init();
    // Stored under the name the agent reports rather than the argument; for the agent types shown
    // the two are equal.
    agentMap.put(agent.getAgentName(), agent);
    return agent;
  }

  /**
   * Same as the three-argument form, but also installs an auto-reply listener; passing null leaves
   * auto-reply off.
   */
  public SocketAgent createUDPAgent(String agentName, int agentPort, SAReceiveDataListener listener,
      SAAutoReplyListener autoReplyListener) {
    if(this.isNameInUse(agentName)) return null;
    if(this.isPortInUse(agentPort)) return null;

    SocketAgent agent = new UDPAgent(agentName, agentPort);

    if (listener != null) {
      agent.addSAReceiveDataListener(listener);
    }
    if (autoReplyListener != null) {
      agent.setAutoReplayListener(autoReplyListener);
    }
    agent.init();
    agentMap.put(agent.getAgentName(), agent);
    return agent;
  }

  /**
   * TCP server counterpart of createUDPAgent, with the same null returns on a name or port clash.
   */
  public SocketAgent createTcpServerAgent(String agentName, int agentPort, SAReceiveDataListener listener) {
    if(this.isNameInUse(agentName)) return null;
    if(this.isPortInUse(agentPort)) return null;

    SocketAgent agent = new TcpServerAgent(agentName, agentPort);

    if (listener != null) {
      agent.addSAReceiveDataListener(listener);
    }
    agent.init();
    agentMap.put(agent.getAgentName(), agent);
    return agent;
  }
  
  public SocketAgent createTcpServerAgent(String agentName, int agentPort, SAReceiveDataListener listener,
      SAAutoReplyListener autoReplyListener) {
    if(this.isNameInUse(agentName)) return null;
    if(this.isPortInUse(agentPort)) return null;

    SocketAgent agent = new TcpServerAgent(agentName, agentPort);

    if (listener != null) {
      agent.addSAReceiveDataListener(listener);
    }
    if (autoReplyListener != null) {
      agent.setAutoReplayListener(autoReplyListener);
    }
    agent.init();
    agentMap.put(agent.getAgentName(), agent);
    return agent;
  }

  /**
   * agentPort is the local port to bind, and 0 lets the system choose one. serverIp and serverPort
   * give the peer to connect to during init. The constructor takes these arguments in a different
   * order from this method.
   */
  public SocketAgent createTcpClientAgent(String agentName, int agentPort, String serverIp, int serverPort,
      SAReceiveDataListener listener) {
    if(this.isNameInUse(agentName)) return null;
    if(this.isPortInUse(agentPort)) return null;

    SocketAgent agent = new TcpClientAgent(agentName, serverIp, serverPort, agentPort);

    if (listener != null) {
      agent.addSAReceiveDataListener(listener);
    }
    agent.init();
    agentMap.put(agent.getAgentName(), agent);
    return agent;
  }

  public SocketAgent createTcpClientAgent(String agentName, int agentPort, String serverIp, int serverPort,
      SAReceiveDataListener listener, SAAutoReplyListener autoReplyListener) {
    if(this.isNameInUse(agentName)) return null;
    if(this.isPortInUse(agentPort)) return null;

    SocketAgent agent = new TcpClientAgent(agentName, serverIp, serverPort, agentPort);

    if (listener != null) {
      agent.addSAReceiveDataListener(listener);
    }
    if (autoReplyListener != null) {
      agent.setAutoReplayListener(autoReplyListener);
    }
    agent.init();
    agentMap.put(agent.getAgentName(), agent);
    return agent;
  }

  /**
   * Like createTcpServerAgent, with keyStoreDef handed to the SSL server agent.
   */
  public SocketAgent createSSLTcpServerAgent(String agentName, int agentPort, SSLKeyStoreDef keyStoreDef,
      SAReceiveDataListener listener) {
    if(this.isNameInUse(agentName)) return null;
    if(this.isPortInUse(agentPort)) return null;
    
    SSLTcpServerAgent agent = new SSLTcpServerAgent(agentName, agentPort, keyStoreDef);

    if (listener != null) {
      agent.addSAReceiveDataListener(listener);
    }
    agent.init();
    agentMap.put(agent.getAgentName(), agent);
    return agent;
  }

  public SocketAgent createSSLTcpServerAgent(String agentName, int agentPort, SSLKeyStoreDef keyStoreDef,
      SAReceiveDataListener listener, SAAutoReplyListener autoReplyListener) {
    if(this.isNameInUse(agentName)) return null;
    if(this.isPortInUse(agentPort)) return null;
    
    SSLTcpServerAgent agent = new SSLTcpServerAgent(agentName, agentPort, keyStoreDef);

    if (listener != null) {
      agent.addSAReceiveDataListener(listener);
    }
    if (autoReplyListener != null) {
      agent.setAutoReplayListener(autoReplyListener);
    }
    agent.init();
    agentMap.put(agent.getAgentName(), agent);
    return agent;
  }

  /**
   * TYPE_UDP builds a UDPAgent and TYPE_TCP_SERVER a TcpServerAgent. Any other type returns null.
   * Unlike the create methods, a successful call also logs every registered agent.
   */
  public SocketAgent gnrASocketAgent(int agentType, String agentName, int agentPort, SAReceiveDataListener listener) {
    // The type is checked before name and port, so an unsupported type returns null even when the
    // name is free.
    if(!this.isAgentTypeValid(agentType)) return null;
    if(this.isNameInUse(agentName)) return null;
    if(this.isPortInUse(agentPort)) return null;

    SocketAgent agent = null;
    switch (agentType) {
      // UDP agent
      case SocketAgent.TYPE_UDP:
        agent = new UDPAgent(agentName, agentPort);

        if (listener != null) {
          agent.addSAReceiveDataListener(listener);
        }
        agent.init();
        agentMap.put(agent.getAgentName(), agent);
        break;
      // TCP server agent
      case SocketAgent.TYPE_TCP_SERVER:
        agent = new TcpServerAgent(agentName, agentPort);

        if (listener != null) {
          agent.addSAReceiveDataListener(listener);
        }
        agent.init();
        agentMap.put(agent.getAgentName(), agent);
        break;
      default:
        // Not reached, since isAgentTypeValid admits only these two types.
        return null;
    }

    if (agent != null) {
      showAgentInfo();
    }

    return agent;
  }

  /**
   * The loop runs over the live key set, so each unInit must leave agentMap alone. clear runs only
   * after every agent has been shut down.
   */
  public void unInitAll() {
    Set<String> keys = agentMap.keySet();
    for (String key : keys) {
      agentMap.get(key).unInit();
    }
    agentMap.clear();
  }

  /**
   * Writes a header line, then one line per agent built from its getAgentInfo.
   */
  public void showAgentInfo() {
    Log.info("SocketAgentMgr->show all agent info: ", SocketAgentMgr.class);
    Set<String> keys = agentMap.keySet();
    for (String key : keys) {
      Log.info("SocketAgentMgr->" + agentMap.get(key).getAgentInfo(), SocketAgentMgr.class);
    }
  }

  /**
   * An unknown name drops the data silently; toIp and toPort are passed through to the agent.
   */
  public void send(String agentName, byte[] data, String toIp, int toPort){
    SocketAgent agent = agentMap.get(agentName);
    if (agent != null) {
      agent.send(data, toIp, toPort);
    }
  }

  /**
   * Same lookup as the byte-array send; delivery and any splitting are left to the agent's
   * sendPkg.
   */
  public void send(String agentName, SAPkg pkg){
    SocketAgent agent = agentMap.get(agentName);
    if (agent != null) {
      agent.sendPkg(pkg);
    }
  }

  private boolean isAgentTypeValid(int agentType){
    if(agentType != SocketAgent.TYPE_UDP && agentType != SocketAgent.TYPE_TCP_SERVER){
      return false;
    }
    return true;
  }
  
  /**
   * A linear scan with the same result as containsKey; a null name gives false, because
   * key.equals(null) is false.
   */
  private boolean isNameInUse(String agentName){
    Set<String> keys = agentMap.keySet();
    for (String key : keys) {
      if(key.equals(agentName)){
        return true;
      }
    }
    return false;
  }
  
  /**
   * Uses the port each agent reports now. A request for port 0 never collides: the system picks a
   * free port during init, even when an agent whose connection failed still reports 0.
   */
  private boolean isPortInUse(int agentPort){
    if(agentPort == 0) return false;
    Set<String> keys = agentMap.keySet();
    for (String key : keys) {
      if(agentMap.get(key).getAgentPort() == agentPort){
        return true;
      }
    }
    return false;
  }

}
