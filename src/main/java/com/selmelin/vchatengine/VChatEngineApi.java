/*
 * Wraps a native video-call engine: the constructor loads the native library and registers itself
 * in a static field, call methods forward to native functions, and the class manages the
 * SurfaceViews showing local preview and remote video inside caller-supplied holders. A remote
 * holder set before the engine reports state 18 is remembered and attached later through the
 * handler when OnMessageNotify sees code 18.
 */
package com.selmelin.vchatengine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.videoengine.ViERenderer;
import org.webrtc.videoengine.VideoCaptureAndroid;

public class VChatEngineApi implements VChatEngineApiInterface {
	
	private static final String TAG = "vchatEngine";

	/**
	 * Set by the constructor to the newest instance, so creating a second engine replaces the
	 * first here.
	 */
	static public VChatEngineApiInterface vChatEngineApi;

	private native boolean jNativeInit(Context ctx);

	private native int jSetVChatParamI(int parameter, int value);

	private native int jSetVChatParamS(int parameter, String value);


	private native int jStartVCall(String roomid, String userid, String remote_userid, String resource);

	private native int jStopVCall();

	private native int jGetVChatState();

	private native boolean jRelease();

	private native int jSetRemoteRenderer(SurfaceView renderer);

	private Context context_ = null;

	private ViewGroup local_renderer_holder_ = null;
	private ViewGroup remote_renderer_holder_ = null;

	private SurfaceView local_renderer_ = null;
	private SurfaceView remote_renderer_ = null;

	// z-order: 0 bottom, 1 media overlay, 2 on top
	private int local_renderer_zorder_ = 0;
	/**
	 * Values outside 0..2 passed to the holder setters leave these orders unchanged, so the -1
	 * used by StopVCall keeps the last choice.
	 */
	private int remote_renderer_zorder_ = 1;

	private Handler handler_ = null;

	private ArrayList<VChatEngineMessageListener> message_listeners_ = null;
	
	private int deviceOrientation_ = 0;
	private String camera_name_ = "";
	private String roomid_ = "";
	private String userid_ = "";
	private String remote_userid_ = "";
	private String resource_ = "";
	

	public VChatEngineApi(Context context, String lib_name) {
		if (null == lib_name) {
			System.loadLibrary("vchatEngine");
		} else {
			System.loadLibrary(lib_name);
		}

		if (false == jNativeInit(context)) {
			throw new RuntimeException("Native init failed");
		}

		context_ = context;

		// OnMessageNotify posts code 18 here so the pending remote view is created on this
		// handler's thread rather than inside the notify call.
		handler_ = new Handler() {
			public void handleMessage(Message message) {
				// state 18: the remote renderer can now be attached
				if (message.what == 18) {
					if (should_set_remote_renderer_) {
						SetRemoteRendererHolder(remote_renderer_holder_,
								remote_renderer_zorder_);
						should_set_remote_renderer_ = false;
					}
				}
			}
		};

		vChatEngineApi = this;
	}

	public void SetVChatParam(int parameter, int value) {
		jSetVChatParamI(parameter, value);
	}

	public void SetVChatParam(int parameter, String value) {
		jSetVChatParamS(parameter, value);
	}

	public void AdjustCameraRotation(int deviceRotation) {
		deviceOrientation_ = deviceRotation;
		CompensateRotation();
	}
	private void CompensateRotation() {
		if (camera_name_ == "")
			return;
		// Re-enumerates the cameras on every call and matches by the generated name string.
		List<VChatCameraDeviceInfo> cameraList = GetVideoDeviceList();
		for (int i = 0; i < cameraList.size(); i = i + 1) {
			VChatCameraDeviceInfo deviceInfo = cameraList.get(i);
			if (deviceInfo.deviceUniqueName.compareTo(camera_name_) == 0)//find the device
			{
				// Snaps rotation to the nearest multiple of 90: 100 gives 90, 315 rounds to 360
				// then 0. Index 0 uses (360 - rotation + orientation) % 360, others (rotation +
				// orientation) % 360; rotation 90 with orientation 90 gives 0 for index 0.
				int nDeviceRotation = (int) (Math.round((double)deviceOrientation_/90)*90)%360;
				// 21: camera rotation parameter
				SetVChatParam(21,
						deviceInfo.index==0?(360 - nDeviceRotation + deviceInfo.orientation)%360: (nDeviceRotation + deviceInfo.orientation)%360);
			}
		}
	}
	public void SetCameraDeviceName(String name) {
		camera_name_ = name;
	}
	

	public int StartVCall(String roomid, String userid, String remote_userid, String resource) {
		roomid_ = roomid;
		userid_ = userid;
		remote_userid_ = remote_userid;
		resource_ = resource;
		return jStartVCall(roomid_, userid_, remote_userid_, resource_);
	}

	public int StopVCall() {
		// Stops natively first, then detaches both holders with -1, which clears their views while
		// keeping the configured z-orders.
		int ret = jStopVCall();
		SetLocalRendererHolder(null, -1);
		SetRemoteRendererHolder(null, -1);

		return ret;
	}

	public int GetVChatState() {
		return jGetVChatState();
	}

	public List<VChatCameraDeviceInfo> GetVideoDeviceList() {
		return VChatCameraDevice.GetDeviceList();
	}

	/**
	 * Always rebuilds the preview: a previous holder is emptied, and a non-null holder gets a
	 * fresh SurfaceView whose surface holder goes to the capture class, even when the same holder
	 * is passed again. Returns 0 in every case.
	 */
	public int SetLocalRendererHolder(ViewGroup holder, int z_order) {
		if (z_order >= 0
				&& z_order < 3) {
			local_renderer_zorder_ = z_order;
		}

		if (holder != local_renderer_holder_) {
			if (local_renderer_holder_ != null) {
				local_renderer_holder_.removeAllViews();
				local_renderer_holder_ = null;

				local_renderer_ = null;
			}
		}

		local_renderer_holder_ = holder;
		if (local_renderer_holder_ != null) {
			local_renderer_holder_.removeAllViews();

			local_renderer_ = new SurfaceView(context_);
			local_renderer_holder_.addView(local_renderer_);
			SetRendererZOrder(true);

			VideoCaptureAndroid.setLocalPreview(local_renderer_.getHolder());
		}

		return 0;
	}

	/**
	 * True while a remote holder waits for state 18; each call to SetRemoteRendererHolder clears
	 * it first, so only the latest holder is attached.
	 */
	private boolean should_set_remote_renderer_ = false;

	public int SetRemoteRendererHolder(ViewGroup holder, int z_order) {
		if (z_order >= 0
				&& z_order < 3) {
			remote_renderer_zorder_ = z_order;
		}

		should_set_remote_renderer_ = false;

		if (holder != remote_renderer_holder_) {
			if (remote_renderer_holder_ != null) {
				jSetRemoteRenderer(null);

				remote_renderer_holder_.removeAllViews();
				remote_renderer_holder_ = null;

				remote_renderer_ = null;
			}
		}

		remote_renderer_holder_ = holder;

		if (remote_renderer_holder_ != null) {
			// In state 18 the view is built and attached at once and the native result returned;
			// otherwise 0 is returned and attachment waits for the code-18 notification.
			if (jGetVChatState() == 18) {
				remote_renderer_holder_.removeAllViews();

				remote_renderer_ = ViERenderer.CreateRenderer(context_, false);
				remote_renderer_holder_.addView(remote_renderer_);
				SetRendererZOrder(false);

				return jSetRemoteRenderer(remote_renderer_);
			} else {
				// attach later, once state 18 is reported
				should_set_remote_renderer_ = true;
			}
		}

		return 0;
	}

	/**
	 * Swaps the two renderer views between the holders; both holders and both views must be
	 * non-null.
	 */
	public void test()
	{

		remote_renderer_holder_.removeView(remote_renderer_);
		local_renderer_holder_.removeView(local_renderer_);
		
		remote_renderer_holder_.addView(local_renderer_);
		local_renderer_holder_.addView(remote_renderer_);
		
	}
	
	public void RegisterMessageListener(VChatEngineMessageListener listener) {
		// The list is created on first registration; duplicates are kept and each copy is
		// notified, while removal drops one copy at a time.
		if (null == message_listeners_) {
			message_listeners_ = new ArrayList<VChatEngineMessageListener>();
		}

		message_listeners_.add(listener);
	}

	public void UnRegisterMessageListener(VChatEngineMessageListener listener) {
		if (null != message_listeners_) {
			message_listeners_.remove(listener);
		}
	}

	public void Release() {
		jRelease();
	}

	/**
	 * Listeners run on the calling thread before code 18 is passed to the handler for any pending
	 * remote attach.
	 */
	public void OnMessageNotify(int code, String detail_message, long firstParam, long secondParam) {
		if (null != message_listeners_) {
			for (int i = 0; i < message_listeners_.size(); ++i) {
				message_listeners_.get(i).OnMessageNotify(code, detail_message, firstParam, secondParam);
			}
		}

		if (code == 18) {
			handler_.sendEmptyMessage(code);
		}
	}

	/**
	 * Maps the stored order onto the two SurfaceView flags for the chosen view, doing nothing if
	 * that view has not been created.
	 */
	private int SetRendererZOrder(boolean is_local) {
		if (is_local && local_renderer_ != null) {
			switch (local_renderer_zorder_) {
			case 0:
				local_renderer_.setZOrderOnTop(false);
				local_renderer_.setZOrderMediaOverlay(false);
				break;

			case 1:
				local_renderer_.setZOrderOnTop(false);
				local_renderer_.setZOrderMediaOverlay(true);
				break;

			case 2:
				local_renderer_.setZOrderMediaOverlay(false);
				local_renderer_.setZOrderOnTop(true);
				break;

			default: // Won't happen
				return -1;
			}
		} else if (!is_local && remote_renderer_ != null) {
			switch (remote_renderer_zorder_) {
			case 0:
				remote_renderer_.setZOrderOnTop(false);
				remote_renderer_.setZOrderMediaOverlay(false);
				break;

			case 1:
				remote_renderer_.setZOrderOnTop(false);
				remote_renderer_.setZOrderMediaOverlay(true);
				break;

			case 2:
				remote_renderer_.setZOrderMediaOverlay(false);
				remote_renderer_.setZOrderOnTop(true);
				break;

			default: // Won't happen
				return -1;
			}
		}

		return -1;
	}

}
