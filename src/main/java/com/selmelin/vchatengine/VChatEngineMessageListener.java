package com.selmelin.vchatengine;

/** Receives the engine's notifications (code, JSON detail, two numeric parameters). */
public interface VChatEngineMessageListener {
	void OnMessageNotify(int code, String detail_message, long firstParam, long secondParam);
}
