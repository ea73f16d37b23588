/*
 * Declares the engine calls: numbered parameter setters, camera selection and listing, starting
 * and stopping a call, renderer holders, and listener registration. OnMessageNotify is also a call
 * into the engine, which NoAgentIQProvider uses to raise code 1003.
 */
package com.selmelin.vchatengine;

import android.view.ViewGroup;

import java.util.List;

/** The video chat engine as its callers see it. */
public interface VChatEngineApiInterface {

	void SetVChatParam(int parameter, int value);

	void SetVChatParam(int parameter, String value);

	void SetCameraDeviceName(String name);

	/**
	 * EngineManager passes as resource the part of remote_userid after its first '/', or the whole
	 * id if there is no '/'.
	 */
	int StartVCall(String roomid, String userid, String remote_userid, String resource);

	int StopVCall();

	List<VChatCameraDeviceInfo> GetVideoDeviceList();

	int SetLocalRendererHolder(ViewGroup holder, int z_order);

	int SetRemoteRendererHolder(ViewGroup holder, int z_order);

	void RegisterMessageListener(VChatEngineMessageListener listener);

	void UnRegisterMessageListener(VChatEngineMessageListener listener);

	void OnMessageNotify(int code, String detail_message, long firstParam, long secondParam);
}
