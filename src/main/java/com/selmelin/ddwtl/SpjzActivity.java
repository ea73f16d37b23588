/*
 * Runs a video witness session: it asks for camera and microphone permission, connects to a queue
 * through AxIMAndroidAPI, and returns the witness result to the calling activity. After permission
 * is granted, initVedio builds the message Handler and button listeners in initSpjz, then creates
 * the SDK whose MessageNotifyCotroller posts events to that Handler. The start button checks the
 * network and asks for the server list. Code 1012 then calls startAgent to join the queue, and
 * codes 1004, 1006, 1010, 1008 and 1007 move the UI through waiting, connected, result and end.
 * The UI thread and a background tip thread share the volatile stopTip flag, and the isAddVideo
 * and isResult flags carry state between messages.
 */
package com.selmelin.ddwtl;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.evvirio.vchat.api.AxIMAndroidAPI;
import com.evvirio.vchat.api.MessageNotifyCotroller;
import com.evvirio.vchat.bean.AgentAudioServerBean;
import com.selmelin.ddwtl.util.VideoCallbackData;
import com.selmelin.ddwtl.util.VideoData;
import com.selmelin.ddwtl.cert.permission.PermissionCallback;
import com.selmelin.ddwtl.cert.permission.PermissionRequester;
import com.selmelin.ddwtl.cert.permission.PermissionUtils;
import com.selmelin.ddwtl.config.AppConfig;
import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Implements PermissionCallback so PermissionRequester can read the permission list and request
 * code and report success or failure back.
 */
public class SpjzActivity extends Activity implements PermissionCallback {
	/**
	 * Default server, port and queue group, which initVedio replaces with values from VideoData
	 * when its startMode is "1".
	 */
	private String videoIp = "203.0.113.10";
	private int videoPort = 5222;
	private String video_group = "openaccount_1@workgroup.example"; /* 视频见证队列 */

	private String video_cunstomer = "移动终端网上开户";
	/**
	 * Prefix of the URL built in startAgent; left empty it yields a relative path.
	 */
	private String video_fxckh_url = "";
	private String yyb = "";
	private String rate = "";
	/**
	 * Read from the "vedioJson" intent extra, or replaced by an empty VideoData when absent, so
	 * startAgent can read branch, customerName, url and customerCertNo without a null check.
	 */
	private VideoData vedioData;
	private String videoServerName = ""; /* 视频见证服务器 */
	/**
	 * When non-empty, startAgent picks one entry at random into videoServerName, which it logs.
	 */
	private List<String> videoServerNames; /* 视频见证服务器 */
	RelativeLayout video_rel; /* 视频见证窗口 */
	LinearLayout localView; /* 视频大窗口 */
	LinearLayout remoteView; /* 视频小窗口 */
	/**
	 * Cleared by failure and close codes in the handler and set back to true by videoStopListener.
	 */
	boolean isAddVideo = true;
	AxIMAndroidAPI aximApi = null; /* 视频见证 */
	String roomid = ""; /* 视频见证房间号 */
	String jzrid = ""; /* 见证人id */
	LinearLayout tl_wait; /* 见证等待div */
	VideoCallbackData vedioCallbackData; /* 视频见证返回数据 */
	Button btn_wskh_back;
	LinearLayout layout;
	TextView top_tip;
	TextView tvSpjd; /* 视频见证进度 */
	TextView sperror; /* 视频错误提示 */
	Button videostart_btn; /* 进入视频 */
	Button videostop_btn; /* 退出视频 */
	Button qhsp_btn; /* 切换视频 */
	LinearLayout btnLayout;
	RelativeLayout headerRelative;
	private MessageNotifyCotroller mnc;
	/**
	 * At most one tip thread should animate; the 1004 case interrupts any live one before starting
	 * another.
	 */
	Thread tipUpdateThread = null;
	/**
	 * Volatile because the UI thread writes it while the tip thread reads it in its loop.
	 */
	volatile boolean stopTip = false;
	/**
	 * Counts start presses; from the second press on, the start listener re-registers mnc before
	 * asking for the server list again.
	 */
	private int startTime = 0;
	/**
	 * Created in initSpjz and passed to MessageNotifyCotroller in initVideoService, so initSpjz
	 * must run first or the controller receives null.
	 */
	private Handler handler_;
	// 是否已收到视频见证结果
	boolean isResult = false;

	/**
	 * Values for prompt's nCase, each choosing which one of three TextViews is visible.
	 */
	private final static int SPJZ_PROMPT = 2;
	private final static int TOP_TIP_PROMPT = 1;
	private final static int SP_ERROR_PROMPT = 3;

	private boolean isVideo;

	/**
	 * Filled in onResume from the screen width and passed to changeVideo.
	 */
	private int smallSizeW; // 小视频宽度
	private int smallSizeH; // 小视频高度
	private int bigSizeW; // 大视频宽度
	private int bigSizeH; // 大视频高度

	private String[] mPermissions = new String[]{Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA};//权限组
	private PermissionRequester permissionHelper;//权限请求封装

	/**
	 * Set only by requestPermissionsSuccess; the start listener refuses to run while it is false.
	 */
	private boolean permissionSuccess = false;//是否授权成功
	/**
	 * Guards initVedio, which onCreate and requestPermissionsSuccess can both call, so the handler
	 * and SDK are built once.
	 */
	private boolean videoInit = false;

	/**
	 * Views are bound before the permission request because a success callback runs initVedio,
	 * which touches buttons and text views. If the grant is reported during requestPermissions,
	 * permissionSuccess is already true at the check below and videoInit makes the second
	 * initVedio call a no-op.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spjz);
		setDisPlayMetrics();
		initLayout();
		permissionHelper = new PermissionRequester(this,this); //初始化回调接口 , 声明permissionHelper
		permissionHelper.requestPermissions(); //请求权限

		if(permissionSuccess){
			initVedio();
		}
	}

	/**
	 * Builds the handler and listeners, then the SDK, in that order. When startMode is "1" it
	 * takes server, port and group from VideoData and starts at once. Integer.parseInt throws
	 * NumberFormatException if serverPort is not numeric.
	 */
	private void initVedio(){
		if(videoInit){
			return;
		}
		videoInit = true;
		vedioData = (VideoData) this.getIntent().getSerializableExtra(
				"vedioJson");
		vedioCallbackData = new VideoCallbackData();
		initSpjz();
		if (aximApi == null) {
			initVideoService();
		}

		if (vedioData != null) {
			if ("1".equals(vedioData.startMode)) {
				videoIp = vedioData.serverIp;
				videoPort = Integer.parseInt(vedioData.serverPort);
				video_group = vedioData.groupName;
				// Runs videoStartListener directly, so the permission and network checks still
				// apply to an automatic start.
				videostart_btn.callOnClick();
			}
		} else {
			vedioData = new VideoData();
		}
	}

	/**
	 * Binds every view used elsewhere. The stop button's listener here is replaced in initSpjz.
	 */
	public void initLayout() {
		headerRelative = (RelativeLayout) findViewById(R.id.headerRelative);
		btn_wskh_back = (Button) findViewById(R.id.btn_wskh_back);

		layout = (LinearLayout) findViewById(R.id.layout);
		top_tip = (TextView) findViewById(R.id.top_tip);
		tvSpjd = (TextView) findViewById(R.id.spjd);
		sperror = (TextView) findViewById(R.id.sperror);
		tl_wait = (LinearLayout) findViewById(R.id.wait);

		video_rel = (RelativeLayout) findViewById(R.id.video_rel);
		localView = (LinearLayout) findViewById(R.id.video);
		remoteView = (LinearLayout) findViewById(R.id.remote_video);
		btnLayout = (LinearLayout) findViewById(R.id.btnLayout);

		videostart_btn = (Button) findViewById(R.id.videostart_btn);
		videostop_btn = (Button) findViewById(R.id.videostop_btn);
		qhsp_btn = (Button) findViewById(R.id.qhsp_btn);

		videostop_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 实际的点击处理在initSpjz中设置
			}
		});

		qhsp_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchVideo();
			}
		});
	}

	/**
	 * mnc wraps handler_, so every SDK event reaches handleMessage as a Message on the UI thread.
	 */
	private void initVideoService() {
		mnc = new MessageNotifyCotroller(handler_);
		aximApi = new AxIMAndroidAPI(SpjzActivity.this);
		aximApi.RegisterMessageListener(mnc);
	}

	/** 进度提示 */
	final void prompt(int nCase, String sPrompt) {
		// Shows the text in one view and hides the other two; an unknown nCase changes nothing.
		// prompt(TOP_TIP_PROMPT, "") shows an empty top tip, which is how the stop listener clears
		// status text.
		switch (nCase) {
		case TOP_TIP_PROMPT:
			top_tip.setText(sPrompt);
			top_tip.setVisibility(View.VISIBLE);
			tvSpjd.setVisibility(View.GONE);
			sperror.setVisibility(View.GONE);
			break;
		case SPJZ_PROMPT:
			tvSpjd.setText(sPrompt);
			top_tip.setVisibility(View.GONE);
			tvSpjd.setVisibility(View.VISIBLE);
			sperror.setVisibility(View.GONE);
			break;
		case SP_ERROR_PROMPT:
			sperror.setText(sPrompt);
			top_tip.setVisibility(View.GONE);
			tvSpjd.setVisibility(View.GONE);
			sperror.setVisibility(View.VISIBLE);
			break;
		}

	}

	private void setDisPlayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	/**
	 * The frame takes the larger of the two heights so both views fit inside it; only heights and
	 * the two inner views' widths are set.
	 */
	private void changeVideo(int bigWidth, int bigheight, int smallWidth,
			int smallheight) {
		FrameLayout.LayoutParams framParams = (FrameLayout.LayoutParams) video_rel
				.getLayoutParams();
		RelativeLayout.LayoutParams localParams = (RelativeLayout.LayoutParams) localView
				.getLayoutParams();
		RelativeLayout.LayoutParams remoteParams = (RelativeLayout.LayoutParams) remoteView
				.getLayoutParams();
		framParams.height = bigheight > smallheight ? bigheight : smallheight;
		localParams.width = bigWidth;
		localParams.height = bigheight;
		remoteParams.width = smallWidth;
		remoteParams.height = smallheight;
		video_rel.setLayoutParams(framParams);
		localView.setLayoutParams(localParams);
		remoteView.setLayoutParams(remoteParams);
	}

	/**
	 * Recomputed on each resume. For a 1080 px width: small is 270 by 270/4*3 = 201 after integer
	 * division, and big is 1074 by (int)(1074/0.85) = 1263.
	 */
	public void onResume() {
		super.onResume();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		smallSizeW = dm.widthPixels / 4;
		smallSizeH = smallSizeW / 4 * 3;
		bigSizeW = dm.widthPixels - 6;
		bigSizeH = (int) (bigSizeW / 0.85);
		changeVideo(bigSizeW, bigSizeH, smallSizeW, smallSizeH);
	}

	public void switchVideo() {
	}

	/** 视频见证开始与结束界面切换 */
	private void initSpjz() {
		// Every incoming msg.obj is first wrapped in a JSONObject under "obj". The cases then
		// serialize that wrapper with Gson, which walks the Android JSONObject's internal map
		// field, so they read "nameValuePairs", then the "obj" string, then parse that string as
		// the payload. A non-string obj makes the cast throw ClassCastException rather than
		// JSONException.
		handler_ = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject tempObj = new JSONObject();
				try {
					tempObj.put("obj", msg.obj);
					msg.obj = tempObj;
				} catch (JSONException e) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
				}
				String content = null;
				// Any case that leaves content non-null has it shown as the top tip after the
				// switch.
				switch (msg.what) {
				case 1001:
					LogUtils.d("登录成功3");
					content = "登录成功";
					// A fresh login clears isResult so a later 1007 can show its end message.
					isResult = false;
					break;
				case 1002:
					LogUtils.d("登录失败4");
					content = "登录失败";
					// Failure codes clear isAddVideo and then stop the session; the stop listener
					// sets it back to true.
					isAddVideo = false;
					videoStopListener.onClick(null);
					break;
				case 1003:
					LogUtils.d("当前无坐席7");
					content = "无见证人员等待视频,请稍后发起视频";
					isAddVideo = false;
					videoStopListener.onClick(null);
					break;
				case 1004:
					LogUtils.d("加入队列成功8");
					// waitNum comes from payload.otherMsg. For waitNum 3 the text gives position 3
					// and a wait of 3 minutes. A parse error stops the session and returns before
					// any text is shown.
					Integer waitNo = 0;
					try {
						Gson gson = new Gson();
						String jsonString = gson.toJson(msg.obj);
						JSONObject jsonObject = new JSONObject(jsonString);
						jsonObject = jsonObject.optJSONObject("nameValuePairs");
						String jsonStr = (String) jsonObject.get("obj");

						jsonObject = new JSONObject(jsonStr);
						JSONObject otherObj = jsonObject
								.optJSONObject("otherMsg");
						jsonObject.optString("message");
						waitNo = otherObj.optInt("waitNum");
					} catch (JSONException e1) {
						com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e1);
						LogUtils.d("加入队列解析数据异常");
						videoStopListener.onClick(null);
						return;
					}
					content = "您当前排在队列中第" + waitNo + "位，预计等待时间" + waitNo + "分钟以内，请稍侯，谢谢！";
					// A final copy the anonymous Runnable can capture.
					final String timeTip = String
							.copyValueOf(content.toCharArray());
					stopTip = false;
					if (tipUpdateThread != null && tipUpdateThread.isAlive()) {
						tipUpdateThread.interrupt();
					}
					// Once a second, appends ".", ".." or "..." in turn to the queue text. It
					// stops when stopTip is set or when it is interrupted out of sleep.
					tipUpdateThread = new Thread(new Runnable() {
						int frameIndex = 0;
						String[] frames = { ".", "..", "..." };

						@Override
						public void run() {
							final String sPrompt = timeTip;
							while (true) {
								try {
									Thread.sleep(1000);
									LogUtils.d("视频提示循环...." + sPrompt);
									if (stopTip) {
										break;
									}
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// Checked again on the UI thread because stopTip can
											// flip between posting and running.
											if (!stopTip) {
												prompt(SPJZ_PROMPT, sPrompt
														+ frames[frameIndex % 3]);
											}
										}
									});
									frameIndex++;
									// Keeps frameIndex in 0 to 2 so it never overflows.
									frameIndex = frameIndex % 3;
								} catch (InterruptedException e) {
									com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
									break;
								}
							}
						}
					});
					tipUpdateThread.start();
					break;
				case 1005:
					LogUtils.d("加入视频队列失败");
					content = "加入视频队列失败,请稍后发起视频";
					isAddVideo = false;
					videoStopListener.onClick(null);
					break;
				case 1006:
					// Call connected: the tip animation stops and both buttons hide, so the
					// session can't be started or stopped from them during the call.
					stopTip = true;
					isAddVideo = false;
					videostop_btn.setVisibility(View.GONE);
					videostart_btn.setVisibility(View.GONE);

					String agentId = "";
					try {
						Gson gson = new Gson();
						String jsonString = gson.toJson(msg.obj);
						JSONObject jsonObject = new JSONObject(jsonString);
						jsonObject = jsonObject.optJSONObject("nameValuePairs");
						String jsonStr = (String) jsonObject.get("obj");

						jsonObject = new JSONObject(jsonStr);
						JSONObject otherObj = jsonObject
								.optJSONObject("otherMsg");
						agentId = otherObj.optString("agentId"); // 见证人员id
					} catch (JSONException e) {
						com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
					}

					LogUtils.d("视频见证服务开始9" + msg.obj.toString());
					content = "视频接通成功,请不要随意挂断或切换其他界面";
					break;
				case 1007:
					// Session end: hides the video and stops the agent. The server's message is
					// shown only if no 1008 result arrived since the last login, because isResult
					// suppresses it.
					LogUtils.d("视频见证结束5");
					video_rel.setVisibility(View.GONE);
					videoStopListener.onClick(null);
					if (msg.obj != null && !isResult) {
						LogUtils.d(msg.obj.toString());
						try {
							Gson gson = new Gson();
							String jsonString = gson.toJson(msg.obj);
							JSONObject jsonObject = new JSONObject(jsonString);
							jsonObject = jsonObject.optJSONObject("nameValuePairs");
							String jsonStr = (String) jsonObject.get("obj");
							jsonObject = new JSONObject(jsonStr);
							LogUtils.d(jsonObject.toString());
							Toast.makeText(SpjzActivity.this, jsonObject.optString("message"),
									Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
							Toast.makeText(SpjzActivity.this, "解析视频数据失败",
									Toast.LENGTH_LONG).show();
						}
					}
					isResult = false;
					break;
				case 1008:
					// Set first so a following 1007 shows no duplicate message. A failed parse
					// still reaches the stop call below.
					isResult = true;
					try {
						Gson gson = new Gson();
						String jsonString = gson.toJson(msg.obj);
						JSONObject jonobj = new JSONObject(jsonString);
						LogUtils.d("====="+jonobj.toString());
						JSONObject jsonObject = jonobj
								.optJSONObject("nameValuePairs");
						String jsonStr = (String) jsonObject.get("obj");
						jsonObject = new JSONObject(jsonStr);
						JSONObject otherObj = jsonObject
								.optJSONObject("otherMsg");
						jzrid = otherObj.optString("agentId"); // 见证人
						roomid = otherObj.optString("roomId");
						String failReason = otherObj.optString("reason");
						boolean pass = otherObj.optBoolean("pass");
						LogUtils.d("视频见证结果:" + pass);
						// passFlag and resultCode are both "1" on pass and "0" otherwise; on
						// failure the reason is appended to resultMessage.
						vedioCallbackData.passFlag = pass ? "1" : "0";
						vedioCallbackData.agentId = jzrid;
						vedioCallbackData.roomId = roomid;
						vedioCallbackData.reason = failReason;
						vedioCallbackData.resultCode = pass ? "1" : "0";
						vedioCallbackData.resultMessage = pass ? "视频见证通过"
								: ("视频见证未通过[原因:" + failReason + "]");

						LogUtils.d("视频见证结果:" + pass);
						// Sets RESULT_OK and finishes the activity; the stop call after the try
						// still ends the agent.
						vedeoResults(vedioCallbackData);

					} catch (JSONException e) {
						com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
						Toast.makeText(SpjzActivity.this, "视频见证解析返回数据异常",
								Toast.LENGTH_LONG).show();
					}

					videoStopListener.onClick(null);

					break;
				case 1010:// 视频连接完成
					LogUtils.d("视频连接完成10" + msg.obj.toString());
					video_rel.setVisibility(View.VISIBLE); // 显示视频
					// Video is up, so the queue animation ends and the remote surface is attached.
					stopTip = true;
					
					  aximApi.setLlRemoteSurface(remoteView);

					break;
				case 1012: // 视频服务搜索成功11
					LogUtils.d("视频服务器搜索成功,等待接通视频11");
					content = "视频服务器搜索成功,等待接通视频";
					videoStopStatus(); // 切换按钮状态
					// The server list has arrived, so the agent can start with a randomly chosen
					// server.
					startAgent();
					break;
				case 1015: // 连接关闭
					// These two codes only clear isAddVideo and show no text.
					isAddVideo = false;
					LogUtils.d("连接关闭2");
					break;
				case 1016: // 请求终止视频见证
					isAddVideo = false;
					LogUtils.d("请求终止视频1");
					break;
				}
				LogUtils.d("开始显示消息");
				if (content != null) {
					LogUtils.d("消息内容：" + content);
					tvSpjd.setText(content);
					prompt(TOP_TIP_PROMPT, content);
				}
				LogUtils.d("结束显示消息");
			}
		};

		// Bound only now, after handler_ exists, so a start press can't register a controller with
		// no handler.
		videostart_btn.setOnClickListener(videoStartListener);
		videostop_btn.setOnClickListener(videoStopListener);
		videoStartStatus(); // 刷新按钮
	}

	/**
	 * Requires permission, then a network check. If the SDK is missing it creates it and calls
	 * itself once; the second call finds aximApi set, so the recursion ends.
	 */
	private OnClickListener videoStartListener = new OnClickListener() {
		public void onClick(View v) {
			if(!permissionSuccess){
				requestPermissionsFail();
				return;
			}
			if (!checkNetworkType()) {
				return;
			}

			if (aximApi != null) {
				if (startTime > 0) {
					aximApi.RegisterMessageListener(mnc);
				}
				aximApi.RequestAgentAudioServerList(videoIp, videoPort,
						"androidagent");
				aximApi.SetCamera(AxIMAndroidAPI.SelectCamera.front);
				aximApi.setLlLocalSurface(localView);
				prompt(SPJZ_PROMPT, "视频搜索中请稍等...");
				startTime++;
				videoStopStatus();
			} else {
				initVideoService();
				this.onClick(null);
			}
		}
	};
	/**
	 * The handler calls this with a null view; v is not read. It ends the tip thread's loop,
	 * restores the start button, stops the agent and clears the status text.
	 */
	OnClickListener videoStopListener = new OnClickListener() {
		public void onClick(View v) {
			stopTip = true;
			videoStartStatus(); // 切换上部按钮
			if (aximApi != null) {
				LogUtils.d("执行关闭==StopAgent");
				aximApi.StopAgent();
				LogUtils.d("执行关闭==StopAgent完成");
			}
			prompt(TOP_TIP_PROMPT, "");
			if (!isAddVideo) {
				isAddVideo = true;
			}
		}
	};

	/** 视频进行中的按钮状态 */
	final void videoStopStatus() {
		// Shows the stop button and progress text and hides start, for a session that is searching
		// or running.
		videostop_btn.setVisibility(View.VISIBLE);
		videostart_btn.setVisibility(View.GONE);
		tvSpjd.setVisibility(View.VISIBLE);

	}

	/** 未开始视频时的按钮状态 */
	private void videoStartStatus() {
		videostart_btn.setVisibility(View.VISIBLE);
		videostop_btn.setVisibility(View.GONE);
	}

	/** 启动视频见证代理 */
	final void startAgent() {
		// A random UUID without dashes gives 32 hex characters, used as the uuid query value.
		String uuid = UUID.randomUUID().toString().replaceAll("-", "");// 生成唯一标识
		if (videoServerNames != null && videoServerNames.size() > 0) {
			videoServerName = videoServerNames.get(new Random()
					.nextInt(videoServerNames.size()));
		}

		LogUtils.d("视频见证地址:" + videoIp + ":" + videoPort);
		LogUtils.d("视频见证分组:" + video_group);
		LogUtils.d("视频见证营业部:" + vedioData.branch);
		LogUtils.d("视频见证客户姓名:" + vedioData.customerName);
		LogUtils.d("视频见证客户经理:" + video_cunstomer);
		LogUtils.d("视频见证非现场开户地址:" + video_fxckh_url);
		LogUtils.d("视频见证媒体服务器:" + videoServerName);

		// The speaker is forced on and loud unless AppConfig.keepSpeakerOff is set.
		if (!AppConfig.keepSpeakerOff) {
			LogUtils.d("打开扬声器");
			OpenSpeaker();
		}

		String url = video_fxckh_url
				+ "/wskh/mobile/cowork/getUserInfoByUUID?uuid=" + uuid;
		// Builds the XML parameter block the agent receives, carrying VideoData's url, certificate
		// number and name, plus fixed mode values.
		String atr = String
				.format("<param><external-video-proxy>vchat</external-video-proxy><videorecord>0</videorecord><url>%s</url><khfs>%s</khfs><khfsmc>%s</khfsmc><mobileNo>%s</mobileNo><khzjbh>%s</khzjbh><khxm>%s</khxm></param>",

						vedioData.url, "3", "视频见证", "",
						vedioData.customerCertNo, vedioData.customerName);
		LogUtils.d("视频见证客户信息参数:" + atr.toString());

		// Fallback domain used when the SDK returns a null or empty server list.
		String serverDomain = "ams-1.example";
		List<AgentAudioServerBean> servernames = aximApi
				.GetAgentaudioserverList();
		if (servernames != null && servernames.size() > 0) {
			Random random = new Random();
			int size = servernames.size();
			// nextInt(size) gives 0 to size-1, so each server is picked with equal chance.
			int i = random.nextInt(size);
			if (i == size) {
				i = size - 1;
			}
			AgentAudioServerBean ag = servernames.get(i);
			serverDomain = ag.getDomain();
			LogUtils.d("serverDomain：" + serverDomain);
		}

		aximApi.StartAgent(vedioData.branch, vedioData.customerName, atr,
				video_group, serverDomain, localView);
		videoStopStatus(); // 切换上部按钮
	}

	/**
	 * Hands the result back under the key "data" with RESULT_OK and closes this screen.
	 */
	public void vedeoResults(VideoCallbackData data) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", data);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/** 检测网络 */
	private boolean checkNetworkType() {
		// Only state 2, meaning WIFI or a 3G or faster mobile type, allows a start; states 0 and 1
		// show a dialog and return false.
		int connected = 0; // 记录网络状态： 0 无网络连接 1 2G网络 2 3G以上或者wifi网络
		boolean canStartVideo = false;
		LogUtils.d("开始检测网络");
		// 网络类型
		ConnectivityManager connectivity = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			// On mobile, a non-empty proxy host counts as a WAP access point and is treated as 2G
			// before the radio type is checked.
			String typeName = networkInfo.getTypeName();
			if (typeName.equalsIgnoreCase("WIFI")) {
				connected = 2;
			} else if (typeName.equalsIgnoreCase("MOBILE")) {

				// 判断接入点APN是否为代理方式
				String apn = Proxy.getDefaultHost();

				// 如果接入点为代理（WAP）方式，则返回为2G，否则，由网络判断方式确认
				if (!TextUtils.isEmpty(apn)) {
					connected = 1;
				} else {
					// For example, LTE without a proxy gives 2 and returns true, while EDGE gives
					// 1 and shows the 2G dialog.
					switch (((TelephonyManager) this
							.getSystemService(Context.TELEPHONY_SERVICE))
							.getNetworkType()) {
					// 如果为以下网络类型，则为3G或更高
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_LTE:
						connected = 2;
						break;
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_GPRS:
					default:
						connected = 1;
					}
				}
			}
		}
		if (connected == 0) {
			LogUtils.d("您当前无网络");
			showDialog(getResources()
					.getString(R.string.tip_not_network));
		} else if (connected == 1) {
			LogUtils.d("您当前2G网络");
			showDialog(getResources().getString(
					R.string.tip_2g_network));
		} else {
			LogUtils.d("您当前3G以上或wifi网络");
			canStartVideo = true;
		}
		LogUtils.d("检测结果：" + canStartVideo);
		return canStartVideo;
	}

	/**
	 * Stops any running agent before closing the screen.
	 */
	public void back(View v) {
		if (aximApi != null) {
			aximApi.StopAgent();
		}
		finish();
	}

	/**
	 * A message dialog whose one button only dismisses it.
	 */
	public void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示框");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setMessage(msg);
		alertDialog.show();
	}

	/**
	 * Turns on the speakerphone and sets the music stream to its maximum, with the volume UI
	 * shown.
	 */
	public void OpenSpeaker() {
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// 开启扬声器
		mAudioManager.setSpeakerphoneOn(true);
		int max_vol = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 将扬声器拉到最大

		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max_vol,
				AudioManager.FLAG_SHOW_UI);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Stops the tip loop, interrupts its sleep, ends the agent and drops queued handler messages
	 * so no callback touches views after destruction.
	 */
	@Override
	protected void onDestroy() {
		stopTip = true;
		if (tipUpdateThread != null) {
			tipUpdateThread.interrupt();
		}
		if (aximApi != null) {
			aximApi.StopAgent();
		}
		if (handler_ != null) {
			handler_.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * After a failure this returns only the permissions that were denied, because
	 * requestPermissionsFail narrows the array.
	 */
	@Override
	public String[] getPermissions() {
		return mPermissions;
	}

	/**
	 * Marks permission granted and runs initVedio, which videoInit keeps to one run.
	 */
	@Override
	public void requestPermissionsSuccess() {
		permissionSuccess = true;
		initVedio();
	}

	/**
	 * Also called by the start listener when permission is missing. It lists a line for each
	 * denied camera, microphone or storage permission and opens the settings dialog.
	 */
	@Override
	public void requestPermissionsFail() {
		StringBuilder nameBuilder = new StringBuilder();
		//求出拒绝的权限
		mPermissions = PermissionUtils.getDeniedPermissions(this, mPermissions);
		//遍历,加入到提示窗口中
		for (String permission : mPermissions) {
			if (permission.equals(Manifest.permission.CAMERA)) {
				nameBuilder.append("相机权限(用于拍照，视频聊天);\n");
			} else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
				nameBuilder.append("麦克风权限(用于发语音，语音及视频聊天);\n");
			} else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
					|| permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				nameBuilder.append("存储,读取权限(用于存储必要信息，缓存数据);\n");
			}
		}
		//弹窗提示用户需要的权限
		PermissionUtils.showSettingsDialog(this, "程序运行需要如下权限：\n"
				+ nameBuilder.toString() + "请在应用权限管理进行设置！");
	}

	/**
	 * The helper handles the result when it returns true; otherwise the call goes to the
	 * superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (permissionHelper.onPermissionsResult(requestCode, grantResults)) {//回调结果到Helper
			return;
		}
		super.onRequestPermissionsResult(requestCode, mPermissions, grantResults);
	}

	/**
	 * Returns 0 as the request code for this activity's permission request.
	 */
	@Override
	public int getPermissionsRequestCode() {
		return 0;
	}
}
