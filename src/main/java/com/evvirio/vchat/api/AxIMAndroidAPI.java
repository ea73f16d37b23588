/*
 * Runs a video witness call for a screen: the engine is taken lazily (the process's existing one,
 * else a new native one), and every result reaches the registered listeners as a JSON message
 * pushed through the engine's OnMessageNotify. RequestAgentAudioServerList must come first: it
 * builds the SendPacketManager, connects, logs in and stores the media server list. StartAgent
 * uses that connection and list to join the queue and set up the media room when an agent answers.
 * StopAgent ends the call, unregisters the listeners and drops the connection, so a new run starts
 * again with RequestAgentAudioServerList. Network work runs on threads of its own, so results come
 * back only through the listeners.
 */
package com.evvirio.vchat.api;

import android.content.Context;
import android.widget.LinearLayout;

import com.evvirio.vchat.bean.AgentAudioServerBean;
import com.evvirio.vchat.bean.AgentVideoWitnessBean;
import com.evvirio.vchat.bean.QueryAgentAudioRoomBean;
import com.evvirio.vchat.packet.AgentVideoWitness;
import com.selmelin.vchatengine.VChatCameraDeviceInfo;
import com.selmelin.vchatengine.VChatEngineApi;
import com.selmelin.vchatengine.VChatEngineApiInterface;
import com.selmelin.vchatengine.VChatEngineMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.workgroup.packet.QueueUpdate;

/**
 * The video witness as a screen uses it: find the media servers, queue for an agent with the
 * customer's information, show the video, and report every step to the registered listeners
 * (codes 1001-1017, see SendPacketManager).
 */
public class AxIMAndroidAPI {

	/**
	 * Matched against device names containing "Facing front" or "Facing back".
	 */
	public enum SelectCamera {
		front, back
	}

	private final Context context;
	/**
	 * Kept here because the engine may not exist yet; each is put on the engine when a search
	 * starts.
	 */
	private final List<VChatEngineMessageListener> listeners = new ArrayList<VChatEngineMessageListener>();
	private VChatEngineApiInterface engine;
	private SendPacketManager sendPacketManager;
	private List<AgentAudioServerBean> agentaudioserverList;
	/**
	 * Written in the presence callback and read in StopAgent, which may run on other threads.
	 */
	private volatile boolean inCall;

	public AxIMAndroidAPI(Context context) {
		this.context = context;
	}

	/** The process's engine: the one already made, else the native one. */
	private VChatEngineApiInterface engine() {
		// A static engine already made elsewhere is shared rather than a second one created.
		if (engine == null) {
			engine = VChatEngineApi.vChatEngineApi != null ? VChatEngineApi.vChatEngineApi
					: new VChatEngineApi(context, null);
		}
		return engine;
	}

	public void RegisterMessageListener(VChatEngineMessageListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		// Removing before adding keeps the engine from holding a listener twice; with no engine
		// yet, registration waits for RequestAgentAudioServerList.
		if (engine != null) {
			engine.UnRegisterMessageListener(listener);
			engine.RegisterMessageListener(listener);
		}
	}

	private void notifyListeners(int code, String message, Object otherMsg) {
		// Listeners get this only if they are registered on the engine, which happens in
		// RequestAgentAudioServerList.
		engine().OnMessageNotify(code, new JsonMessage(code, message, otherMsg).toJson(), 0, 0);
	}

	/**
	 * Connects to the XMPP server, logs in the terminal account and asks for the media servers;
	 * 1012 tells that they were found (1002/1013 that something failed).
	 */
	public void RequestAgentAudioServerList(final String ip, final int port, final String name) {
		VChatEngineApiInterface e = engine();
		for (VChatEngineMessageListener listener : listeners) {
			e.UnRegisterMessageListener(listener);
			e.RegisterMessageListener(listener);
		}
		sendPacketManager = SendPacketManager.getInstance(ip, port);
		sendPacketManager.setEngineManager(new EngineManager(e));
		final SendPacketManager spm = sendPacketManager;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A failed connect is reported as 1002 with its cause in the extra data.
				if (!spm.connect()) {
					notifyListeners(1002, "登陆失败", new Object[] {"连接服务器失败"});
					return;
				}
				if (!spm.login(name, name, name)) {
					return;
				}
				// A null list sends no 1012, and StartAgent later finds no server for its domain.
				agentaudioserverList = spm.serchServerList("default", "", "", "");
				if (agentaudioserverList != null) {
					notifyListeners(1012, "视频服务搜索成功", null);
				}
			}
		}).start();
	}

	public List<AgentAudioServerBean> GetAgentaudioserverList() {
		return agentaudioserverList;
	}

	public void SetCamera(SelectCamera camera) {
		VChatEngineApiInterface e = engine();
		// The first match wins; with camera back the name must contain "Facing back", and with no
		// match the camera stays as it was.
		for (VChatCameraDeviceInfo info : e.GetVideoDeviceList()) {
			if (info.deviceUniqueName.contains("Facing " + camera.name())) {
				e.SetCameraDeviceName(info.deviceUniqueName);
				return;
			}
		}
	}

	public void setLlLocalSurface(LinearLayout view) {
		engine().SetLocalRendererHolder(view, 0);
	}

	public void setLlRemoteSurface(LinearLayout view) {
		engine().SetRemoteRendererHolder(view, 1);
	}

	/**
	 * Joins the workgroup's queue with the customer's information. The queue position comes as
	 * 1004, the agent taking the call as 1006 (then the media room is set up and the call
	 * started), the agent's verdict as 1008 and the agent leaving as 1007.
	 */
	public void StartAgent(final String branch, final String customerName, final String customerInfo,
			final String group, final String serverDomain, LinearLayout localView) {
		final SendPacketManager spm = sendPacketManager;
		// Without a connection from RequestAgentAudioServerList nothing happens and no listener is
		// told.
		if (spm == null || spm.getConnection() == null) {
			return;
		}
		if (localView != null) {
			setLlLocalSurface(localView);
		}
		final XMPPConnection connection = spm.getConnection();
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// The filter below only lets through packets with this extension, so update is
				// there.
				QueueUpdate update = (QueueUpdate) packet.getExtension("queue-status",
						"http://jabber.org/protocol/workgroup");
				Map<String, Object> other = new HashMap<String, Object>();
				other.put("waitNum", update.getPosition());
				other.put("waitTime", update.getRemaingTime());
				notifyListeners(1004, "加入队列成功", other);
			}
		}, new PacketExtensionFilter("queue-status", "http://jabber.org/protocol/workgroup"));
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				AgentVideoWitnessBean bean = ((AgentVideoWitness) packet).getBean();
				// An empty or missing reason counts as passed: reason "" gives pass true and
				// "视频见证通过".
				boolean pass = bean.getReason() == null || bean.getReason().length() == 0;
				Map<String, Object> other = new HashMap<String, Object>();
				other.put("agentId", spm.getAgentID());
				// The room id from the agent's packet is preferred; the manager's own is used when
				// it sends none.
				other.put("roomId", bean.getRoomId() != null ? bean.getRoomId() : spm.getRoomID());
				other.put("reason", bean.getReason() == null ? "" : bean.getReason());
				other.put("pass", pass);
				other.put("param", bean.getParam());
				notifyListeners(1008, pass ? "视频见证通过" : "视频见证未通过", other);
			}
		}, new PacketTypeFilter(AgentVideoWitness.class));
		// Called with the agent's presence: unavailable means the agent left (1007); any other
		// type means the agent took the call (1006).
		spm.setTest(new SendPacketManager.ResultPresence() {
			@Override
			public void resultPresence(Presence.Type type) {
				Map<String, Object> other = new HashMap<String, Object>();
				other.put("agentId", spm.getAgentID());
				other.put("roomId", spm.getRoomID());
				if (type == Presence.Type.unavailable) {
					notifyListeners(1007, "视频见证结束", other);
					return;
				}
				notifyListeners(1006, "视频见证服务开始", other);
				AgentAudioServerBean server = null;
				if (agentaudioserverList != null) {
					// Without a break the last server whose domain equals serverDomain is used.
					for (AgentAudioServerBean bean : agentaudioserverList) {
						if (bean.getDomain().equals(serverDomain)) {
							server = bean;
						}
					}
				}
				if (server == null) {
					notifyListeners(1013, "获取服务器列表失败", null);
					return;
				}
				QueryAgentAudioRoomBean room = spm.serchServerRoom(spm.getRoomID(), serverDomain);
				if (room == null) {
					notifyListeners(1013, "获取服务器列表失败", null);
					return;
				}
				spm.connectMediaServer(room, server);
				// Set only once the media connection is made, so StopAgent stops a call only when
				// one was started.
				inCall = true;
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The queue reply comes later through the packet listeners added above.
				spm.joinQueue(branch, connection.getUser(), customerInfo, customerName, group);
			}
		}).start();
	}

	/** Ends the call and the connection; listeners are registered again by the next start. */
	public void StopAgent() {
		// With no engine made, no call or listener can be on it.
		if (engine != null) {
			if (inCall) {
				engine.StopVCall();
				inCall = false;
			}
			for (VChatEngineMessageListener listener : listeners) {
				engine.UnRegisterMessageListener(listener);
			}
		}
		final SendPacketManager spm = sendPacketManager;
		// Cleared before the teardown, so a StartAgent after this returns at once until a new
		// search.
		sendPacketManager = null;
		if (spm != null) {
			final XMPPConnection connection = spm.getConnection();
			spm.reset();
			if (connection != null) {
				// Disconnecting runs on its own thread, and any exception from it is ignored.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							connection.disconnect();
						} catch (Exception e) {
							// already closed
						}
					}
				}).start();
			}
		}
	}
}
