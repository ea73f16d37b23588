// Stand-in for the native video chat engine (libvchatEngine behind com.selmelin.vchatengine.VChatEngineApi),
// which can't be had. No media flows: it keeps the renderers it is given, and a started call reports
// itself connected (engine state 18, then 1010) the way the engine does.
package com.android.dazhihui.stub;

import android.view.ViewGroup;

import com.selmelin.vchatengine.VChatCameraDevice;
import com.selmelin.vchatengine.VChatCameraDeviceInfo;
import com.selmelin.vchatengine.VChatEngineApi;
import com.selmelin.vchatengine.VChatEngineApiInterface;
import com.selmelin.vchatengine.VChatEngineMessageListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoEngine implements VChatEngineApiInterface {

	private final List<VChatEngineMessageListener> listeners = new CopyOnWriteArrayList<VChatEngineMessageListener>();
	private final Map<Integer, String> params = new HashMap<Integer, String>();
	private String cameraName = "";
	private ViewGroup localHolder;
	private ViewGroup remoteHolder;
	/** room, user, remote user of the running call; null when none runs. */
	public volatile String[] call;

	public VideoEngine() {
		VChatEngineApi.vChatEngineApi = this;
	}

	public void SetVChatParam(int parameter, int value) {
		params.put(parameter, String.valueOf(value));
	}

	public void SetVChatParam(int parameter, String value) {
		params.put(parameter, value);
	}

	public void SetCameraDeviceName(String name) {
		cameraName = name;
	}

	public int StartVCall(String roomid, String userid, String remote_userid, String resource) {
		call = new String[] {roomid, userid, remote_userid};
		OnMessageNotify(18, "{}", 0, 0);
		OnMessageNotify(1010, "{\"code\":1010,\"message\":\"视频连接完成\"}", 0, 0);
		return 0;
	}

	public int StopVCall() {
		call = null;
		SetLocalRendererHolder(null, -1);
		SetRemoteRendererHolder(null, -1);
		return 0;
	}

	public List<VChatCameraDeviceInfo> GetVideoDeviceList() {
		return VChatCameraDevice.GetDeviceList();
	}

	public int SetLocalRendererHolder(ViewGroup holder, int z_order) {
		localHolder = holder;
		return 0;
	}

	public int SetRemoteRendererHolder(ViewGroup holder, int z_order) {
		remoteHolder = holder;
		return 0;
	}

	public void RegisterMessageListener(VChatEngineMessageListener listener) {
		listeners.add(listener);
	}

	public void UnRegisterMessageListener(VChatEngineMessageListener listener) {
		listeners.remove(listener);
	}

	public void OnMessageNotify(int code, String detail_message, long firstParam, long secondParam) {
		for (VChatEngineMessageListener listener : listeners) {
			listener.OnMessageNotify(code, detail_message, firstParam, secondParam);
		}
	}
}
