package com.evvirio.vchat.api;

import com.selmelin.vchatengine.VChatEngineApiInterface;

/** Ties the XMPP side to the video engine: notifications go to the engine, calls are started on it. */
public class EngineManager {

	/** Engine parameters this code sets before a call (the engine's rotation one is 21). */
	static final int PARAM_SERVER_IP = 1;
	static final int PARAM_SERVER_PORT = 2;
	static final int PARAM_DATA_PORT = 3;
	static final int PARAM_VIDEO = 4;

	private final VChatEngineApiInterface vchatEngine;

	public EngineManager(VChatEngineApiInterface vchatEngine) {
		this.vchatEngine = vchatEngine;
	}

	public VChatEngineApiInterface getVchatEngine() {
		return vchatEngine;
	}

	/** Points the engine at the media server and calls the agent in the room. */
	public void startVCall(String serverIp, int serverPort, int dataPort, String userId,
			String remoteUserId, int video, String roomId) {
		vchatEngine.SetVChatParam(PARAM_SERVER_IP, serverIp);
		vchatEngine.SetVChatParam(PARAM_SERVER_PORT, serverPort);
		vchatEngine.SetVChatParam(PARAM_DATA_PORT, dataPort);
		vchatEngine.SetVChatParam(PARAM_VIDEO, video);
		String resource = remoteUserId.substring(remoteUserId.indexOf('/') + 1);
		vchatEngine.StartVCall(roomId, userId, remoteUserId, resource);
	}
}
