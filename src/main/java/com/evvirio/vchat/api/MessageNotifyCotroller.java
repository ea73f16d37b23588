package com.evvirio.vchat.api;

import android.os.Handler;

import com.selmelin.vchatengine.VChatEngineMessageListener;

/** Hands each engine notification to the screen's handler: what = code, obj = the JSON detail. */
public class MessageNotifyCotroller implements VChatEngineMessageListener {

	private final Handler handler;

	public MessageNotifyCotroller(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void OnMessageNotify(int code, String detail_message, long firstParam, long secondParam) {
		handler.obtainMessage(code, detail_message).sendToTarget();
	}
}
