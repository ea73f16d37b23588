/*
 * Holds one XMPP connection (Smack) for a customer client and drives a queued video session with a
 * workgroup agent, reporting every outcome to the engine through numbered OnMessageNotify calls.
 * The expected order is getInstance, setEngineManager, connect, login and then joinQueue, which
 * registers this object for invitations and a listener for the agent's presence before joining.
 * invitationReceived stores the session ID as roomId and joins the group chat; the presence
 * listener then takes agentID from the agent's presence and sends the customer info.
 * serchServerList and serchServerRoom then query media servers, and connectMediaServer tells the
 * agent which server to use and starts the call. roomId and agentID are set by these callbacks on
 * Smack's threads and read by the later calls.
 */
package com.evvirio.vchat.api;

import com.evvirio.vchat.bean.AgentAudioServerBean;
import com.evvirio.vchat.bean.CheckVersionBean;
import com.evvirio.vchat.bean.QueryAgentAudioRoomBean;
import com.evvirio.vchat.packet.AgentVideoWitness;
import com.evvirio.vchat.packet.AgentaudioServer;
import com.evvirio.vchat.packet.CheckVersion;
import com.evvirio.vchat.packet.CustomerInfo;
import com.evvirio.vchat.packet.NoAgentIQProvider;
import com.evvirio.vchat.packet.QueryAgentAudioChatRoom;
import com.evvirio.vchat.packet.TypeExMessage;
import com.evvirio.vchat.param.AgentAudioServerParam;
import com.evvirio.vchat.param.AgentVideoWitnessParam;
import com.evvirio.vchat.param.CheckVersionParam;
import com.evvirio.vchat.param.QueryAgentAudioRoomParam;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.debugger.ConsoleDebugger;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Presence.Type;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.workgroup.WorkgroupInvitation;
import org.jivesoftware.smackx.workgroup.WorkgroupInvitationListener;
import org.jivesoftware.smackx.workgroup.packet.QueueUpdate;
import org.jivesoftware.smackx.workgroup.packet.SessionID;
import org.jivesoftware.smackx.workgroup.user.Workgroup;

public class SendPacketManager implements WorkgroupInvitationListener {

  /**
   * Target of every notification; setEngineManager also hands it to the static join-queue
   * provider.
   */
  private EngineManager engineManager;
  /**
   * The timer fields are shared with HourMeter, and invitationReceived cancels both once an
   * agent's invitation arrives, so the timeout fires only if no agent invites in time.
   */
  Timer timer;
  TimerTask timerTask;

  /**
   * 坐席等待计时器，超时后发送通知
   * 
   */
  private class HourMeter {
    /**
     * Schedules one RemindTask after the given delay, e.g. 30 seconds becomes 30000 ms; each new
     * HourMeter overwrites the shared fields, so only the latest one can be cancelled by
     * invitationReceived.
     */
    public HourMeter(int seconds) {
      timer = new Timer();
      timerTask = new RemindTask();
      int miseconds = seconds * 1000;
      timer.schedule(timerTask, miseconds);
    }

    class RemindTask extends TimerTask {
      /**
       * Sends notification 1017, then cancels the timer so its background thread ends.
       */
      public void run() {
        engineManager.getVchatEngine().OnMessageNotify(1017,
            new JsonMessage(1017, "坐席等待超时", null).toJson(), 0, 0);
        timer.cancel(); // Terminate the timer thread
      }
    }
  }

  /**
   * Null until the presence listener set up in joinQueue has seen the agent's JoinConference
   * presence.
   */
  public String getAgentID() {
    return agentID;
  }

  /**
   * Null until invitationReceived stores the invitation's session ID.
   */
  public String getRoomID() {
    return roomId;
  }

  /**
   * Receives the type of the agent's JoinConference presence; it must be set with setTest before
   * joinQueue, since the listener calls it without a null check.
   */
  interface ResultPresence {
    public void resultPresence(Type type);
  }

  private ResultPresence rp;

  public void setTest(ResultPresence rp) {
    this.rp = rp;
  }

  /**
   * A single static provider shared by every instance; it gets the current engine through
   * setEngineManager.
   */
  private static NoAgentIQProvider noAgentIQProvider = new NoAgentIQProvider();

  static {
    // the debugger used if debugging is enabled: Smack's default one needs AWT, which Android lacks
    System.setProperty("smack.debuggerClass", ConsoleDebugger.class.getName());
    // ProviderManager registrations are process-wide and run once at class load, so every
    // connection can parse these queue, session and custom IQ replies into their packet classes.
    ProviderManager.addExtensionProvider("queue-status", "http://jabber.org/protocol/workgroup",
        new QueueUpdate.Provider());
    ProviderManager.addExtensionProvider("session", "http://jivesoftware.com/protocol/workgroup",
        new SessionID.Provider());
    ProviderManager.addIQProvider("agentvideowitness-result",
        "http://selmelin.com.cn/xmpp/extend-protocol/fastpath/agent-video-witness",
        new AgentVideoWitness.Provider());
    ProviderManager.addIQProvider("agentaudioserver-list-request",
        "http://selmelin.com.cn/xmpp/extend-protocol/fastpath/agentaudioserver",
        new AgentaudioServer.Provider());
    ProviderManager.addIQProvider("checkVersion", "jabbe:iq:checkVersion",
        new CheckVersion.Provider());
    ProviderManager.addIQProvider("query", "http://selmelin.com.cn/xmpp/extend-protocol/agentaudioserver",
        new QueryAgentAudioChatRoom.Provider());
    ProviderManager.addIQProvider("join-queue", "http://jabber.org/protocol/workgroup",
        noAgentIQProvider);// 解析服务器返回是否服务忙
  }

  private String roomId;// 会议房间号
  private String agentID;// 接收访客对象
  private XMPPConnection connection; // XMPP连接

  /**
   * Only getInstance creates an instance.
   */
  private SendPacketManager(String ip, int port) {
    initConnect(ip, port);
  }

  // 初始化
  private void initConnect(String ip, int port) {
    ConnectionConfiguration config = new ConnectionConfiguration(ip, port);
    config.setDebuggerEnabled(false);
    // With security mode required, Smack fails the connection when TLS cannot be negotiated.
    config.setSecurityMode(SecurityMode.required);
    // The connection is only built here; connect() must succeed before login.
    connection = new XMPPTCPConnection(config);
  }

  /**
   * Needs connect() first and an engine set; reports 1001 on success and 1002 with the exception
   * message on any failure, returning the matching boolean.
   */
  public boolean login(String customername, String password, String name) {
    try {
      connection.login(customername, password, name);
      engineManager.getVchatEngine().OnMessageNotify(1001,
          new JsonMessage(1001, "登陆成功", null).toJson(), 0, 0);
      return true;
    } catch (SmackException e) {
      engineManager.getVchatEngine().OnMessageNotify(1002,
          new JsonMessage(1002, "登陆失败", new Object[] {e.getMessage()}).toJson(), 0, 0);
      return false;
    } catch (IOException e) {
      ThrowableExtension.printStackTrace(e);
      engineManager.getVchatEngine().OnMessageNotify(1002,
          new JsonMessage(1002, "登陆失败", new Object[] {e.getMessage()}).toJson(), 0, 0);
      return false;
    } catch (XMPPException e) {
      ThrowableExtension.printStackTrace(e);
      engineManager.getVchatEngine().OnMessageNotify(1002,
          new JsonMessage(1002, "登陆失败", new Object[] {e.getMessage()}).toJson(), 0, 0);
      return false;
    }
  }

  /**
   * Failures are swallowed without a notification, so the caller has to check the returned
   * boolean.
   */
  public boolean connect() {
    try {
      connection.connect(); // 步骤一、连接到服务器
      return true;
    } catch (SmackException e) {
      return false;
    } catch (IOException e) {
      return false;
    } catch (XMPPException e) {
      return false;
    }
  }

  private static SendPacketManager sendPacketManager;

  /**
   * Lazy singleton: ip and port matter only on the first call, and later calls return the existing
   * instance whatever arguments they pass, until reset clears it.
   */
  public static SendPacketManager getInstance(String ip, int port) {
    if (sendPacketManager == null) {
      sendPacketManager = new SendPacketManager(ip, port);
    }
    return sendPacketManager;
  }

  public XMPPConnection getConnection() {
    return connection;
  }

  /**
   * Clears the connection field and the singleton so the next getInstance builds a new manager and
   * connection; the old connection is not disconnected here.
   */
  public void reset() {
    this.connection = null;
    sendPacketManager = null;
  }

  /**
   * Sends a room query with fixed values plus the current roomId, so it belongs after
   * invitationReceived; returns null when no reply arrives in time or the connection is down.
   */
  public QueryAgentAudioRoomBean serchServerRoom(String roomName, String server) {
    QueryAgentAudioRoomParam param =
        new QueryAgentAudioRoomParam("default", roomId, "true", roomName, "true",
            "customer/worker", "身份正面", "zhengmian", "2.1.0.0/1.0.3.0");
    QueryAgentAudioChatRoom room = new QueryAgentAudioChatRoom(param);
    room.setTo(server);
    QueryAgentAudioChatRoom pac = (QueryAgentAudioChatRoom) sendAndResult(room);
    if (pac == null) {
      return null;
    }
    return pac.getBean();
  }

  /**
   * Sends fixed version parameters with no explicit recipient and returns the parsed bean, or null
   * when no reply arrives.
   */
  public CheckVersionBean checkVersion() {
    CheckVersionParam param = new CheckVersionParam("1.0.4.2", "", "apex_android");
    CheckVersion cv = new CheckVersion(param);
    CheckVersion result = (CheckVersion) sendAndResult(cv);
    if (result == null) {
      return null;
    }
    return result.getBean();
  }

  /**
   * Needs agentID and roomId already set, a room bean from serchServerRoom and a server bean from
   * serchServerList; notifies 1009, sends the witness message to the agent's CoWork resource, then
   * starts the call.
   */
  public void connectMediaServer(QueryAgentAudioRoomBean queryAgentAudioRoomBean,
      final AgentAudioServerBean agentAudioServerBean) {
    engineManager.getVchatEngine().OnMessageNotify(1009,
        new JsonMessage(1009, "视频连接初始化", null).toJson(), 0, 0);
    TypeExMessage message = new TypeExMessage();
    message.setType(Message.Type.chat);
    message.setTypeEx("agentvideowitness");
    message.setTo(agentID + "@" + connection.getServiceName() + "/CoWork");
    final AgentVideoWitnessParam param = new AgentVideoWitnessParam(roomId,
        agentAudioServerBean.getDomain(), agentAudioServerBean.getServerName());

    // Only toXML is used to write this extension into the message; its name and namespace are left
    // null.
    message.addExtension(new PacketExtension() {

      public String getElementName() {
        return null;
      }

      public String getNamespace() {
        return null;
      }

      public CharSequence toXML() {
        String room_id = param.getRoom_id();
        String agentaudioserver_domain = param.getAgentaudioserver_domain();
        String agentaudioserver_desc = param.getAgentaudioserver_desc();

        StringBuilder buffer = new StringBuilder();
        buffer
            .append("<agentvideowitness-viaserver  xmlns=\"http://selmelin.com.cn/xmpp/extend-protocol/fastpath/agent-video-witness\" ");
        // Each attribute is written only when non-empty, e.g. room "r1" with an empty domain and
        // no description gives only the room-id attribute before "/>".
        if (room_id != null && !"".equals(room_id)) {
          buffer.append(" room-id=\"" + room_id + "\" ");
        }
        if (agentaudioserver_domain != null && !"".equals(agentaudioserver_domain)) {
          buffer.append(" agentaudioserver-domain=\"" + agentaudioserver_domain + "\" ");
        }
        if (agentaudioserver_desc != null && !"".equals(agentaudioserver_desc)) {
          buffer.append(" agentaudioserver-desc=\"" + agentaudioserver_desc + "\"");
        }
        buffer.append("/>");
        return buffer.toString();
      }
    });
    // When not connected, it notifies 1005 with inner code 153 and returns without starting the
    // call.
    if (!send(message)) {
      engineManager.getVchatEngine().OnMessageNotify(1005,
          new JsonMessage(153, "出错，未连接到服务器", null).toJson(), 0, 0);
      return;
    }
    // Both port strings must be decimal integers, or parseInt throws before startVCall runs.
    int server_port = Integer.parseInt(queryAgentAudioRoomBean.getServer_port());
    int data_port = Integer.parseInt(queryAgentAudioRoomBean.getData_port());
    // The call's remote party is the same agent JID the witness message went to.
    engineManager.startVCall(queryAgentAudioRoomBean.getServer_ip(), server_port, data_port,
        connection.getUser(), agentID + "@" + connection.getServiceName() + "/CoWork", 1, roomId);
  }

  ExpandForm form;
  /**
   * The last workgroup and presence listener are kept so a repeated joinQueue can remove them
   * first and callbacks don't run twice.
   */
  private Workgroup joinedWorkgroup;
  private PacketListener presenceListener;

  /**
   * 步骤四、请求连接队列，设置呼叫访客数据
   * 
   * @param questionEx(问题集)
   * @param ex(终端标志如customerID、phoneNumber)
   * @param customerInfo(访客信息)
   * @param username(用户名)
   * @param customername(工作组名)
   */
  public void joinQueue(String questionEx, String ex, final String customerInfo, String username,
      String customername) {
    // After reset the connection is null and nothing is sent.
    if (connection == null) return;
    // Fixed fields come first, then one field per element of the customer-info XML, then the raw
    // XML itself as a customerInfo field.
    form = new ExpandForm("submit");
    form.addDefaultField("userID", ex);
    form.addDefaultField("username", username);
    form.addDefaultField("email", "");
    form.addDefaultField("IP Address", "");
    form.addDefaultField("workgroup", customername);
    form.addDefaultField("Location", "");
    form.addDefaultField("referer", "");
    form.addDefaultField("question", "");
    form.addDefaultField("question_ex", questionEx);
    form.addDefaultField("external-video-proxy", "vchat");
    form.addDefaultField("ignore", "9999@apex");
    
    XmlUtil.loadCustomerInfoToForm(customerInfo, form);
    form.addDefaultField("customerInfo",customerInfo);
    if (joinedWorkgroup != null) {
      // Smack removes an invitation listener through this overload of removeQueueListener
      joinedWorkgroup.removeQueueListener(this);
    }
    if (presenceListener != null) {
      connection.removePacketListener(presenceListener);
    }
    // A fresh Workgroup is built for every call with the given workgroup name.
    Workgroup workgroup = new Workgroup(customername, connection);
    joinedWorkgroup = workgroup;
    // the invitation and the agent's presence may follow the queue's answer at once: listen before joining
    workgroup.addInvitationListener(this);
    LogUtils.d("connection" + connection);
    if(connection==null){
      return;
    }
    presenceListener = new PacketListener() {
      @Override
      public void processPacket(Packet packet) throws NotConnectedException {
        Presence presence = (Presence) packet;
        if (presence.getPacketID() != null && presence.getPacketID().startsWith("JoinConference")) {
          String from = presence.getFrom();
          String[] parts = from.split("/");
          if (parts.length < 2) {
            return;
          }
          agentID = parts[1];
          // 发送访客信息
          sendCustomerInfo(customerInfo);
          rp.resultPresence(presence.getType());
        }
      }
    };
    // The filter passes every presence, and the listener selects by packet ID itself.
    connection.addPacketListener(presenceListener, new PacketTypeFilter(Presence.class));
    // Gives no return value: failures reach the caller only as 1005 notifications with inner codes
    // 151, 152 or 153.
    try {
      workgroup.joinQueue(form, ex);
    } catch (NoResponseException e1) {
      engineManager.getVchatEngine().OnMessageNotify(1005,
          new JsonMessage(151, "服务端未响应", null).toJson(), 0, 0);
    } catch (XMPPErrorException e1) {
      engineManager.getVchatEngine().OnMessageNotify(1005,
          new JsonMessage(152, "xmpp异常", null).toJson(), 0, 0);
    } catch (NotConnectedException e1) {
      engineManager.getVchatEngine().OnMessageNotify(1005,
          new JsonMessage(153, "出错，未连接到服务器", null).toJson(), 0, 0);
    }
  }

  /**
   * Asks the service domain for media servers; a missing reply or an empty list both notify 1013
   * and return null.
   */
  public List<AgentAudioServerBean> serchServerList(String agentaudioserver_list_type,
      String agentaudioserver_domain, String agentaudioserver_name, String agentaudioserver_desc) {
    AgentAudioServerParam param =
        new AgentAudioServerParam(agentaudioserver_list_type, agentaudioserver_domain,
            agentaudioserver_name, agentaudioserver_desc);
    AgentaudioServer packet = new AgentaudioServer(param);
    packet.setTo(connection.getServiceName());
    packet.setFrom(connection.getUser());
    AgentaudioServer pac = (AgentaudioServer) sendAndResult(packet);
    if (pac == null || pac.getAgentaudioServers().size() <= 0) {
      engineManager.getVchatEngine().OnMessageNotify(1013,
          new JsonMessage(1013, "获取服务器列表失败", null).toJson(), 0, 0);
      return null;
    }
    return pac.getAgentaudioServers();
  }

  public EngineManager getEngineManager() {
    return engineManager;
  }

  /**
   * Also updates the static provider so its busy notifications reach the same engine; call it
   * before login or any other notifying method.
   */
  public void setEngineManager(EngineManager engineManager) {
    this.engineManager = engineManager;
    noAgentIQProvider.setEngineManager(engineManager);
  }

  /**
   * Returns false only when the connection is not connected.
   */
  private boolean send(Packet muc) {
    try {
      connection.sendPacket(muc);
      return true;
    } catch (NotConnectedException e) {
      ThrowableExtension.printStackTrace(e);
      return false;
    }
  }

  /**
   * The collector matches the reply by packet ID and waits up to Smack's default reply timeout;
   * null means a timeout or no connection, and the finally block cancels the collector so it stops
   * gathering packets.
   */
  private Packet sendAndResult(Packet packet) {
    Packet pac = null;
    try {
      // collecting before sending: the answer may come before the next line runs
      PacketCollector col =
          connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
      try {
        connection.sendPacket(packet);
        pac = col.nextResult(SmackConfiguration.getDefaultPacketReplyTimeout());
      } finally {
        col.cancel();
      }
    } catch (NotConnectedException e1) {
      ThrowableExtension.printStackTrace(e1);
    }
    return pac;
  }

  @Override
  public void invitationReceived(WorkgroupInvitation invitation) {
    if (timer != null) {
      timer.cancel();
    }
    if (timerTask != null) {
      timerTask.cancel();
    }

    roomId = invitation.getSessionID();
    String groupchatname = invitation.getGroupChatName();
    String workgroupName = invitation.getWorkgroupName();
    Presence presence = new Presence(Type.available);
    String to = groupchatname + "/" + connection.getUser().split("@")[0];
    presence.setTo(to);
    presence.setFrom(connection.getUser());
    // This x element with the MUC namespace marks the presence as a room join.
    presence.addExtension(new PacketExtension() {
      public String getElementName() {
        return "x";
      }

      public String getNamespace() {
        return null;
      }

      public CharSequence toXML() {
        return new StringBuffer("<muc:x xmlns:muc=\"http://jabber.org/protocol/muc\"/>");
      }
    });
    // The send result is ignored here.
    send(presence);
  }

  /**
   * Uses the current agentID and roomId, so both must already be set.
   */
  public void sendCustomerInfo(String customerInfo) {
    TypeExMessage packet = new TypeExMessage();
    packet.setTo(agentID + "@" + connection.getServiceName() + "/CoWork");
    packet.setTypeEx("agentvideowitness");
    packet.setType(Message.Type.chat);
    CustomerInfo ci = new CustomerInfo();
    ci.setCustomerInfo(customerInfo);
    ci.setRoomId(roomId);
    packet.addExtension(ci);
    send(packet);
  }
}
