/*
 * A process-wide singleton that coordinates the in-app mall through two request flows. To open a
 * mall page, it sends a trade request for the logged-in user and then launches a browser activity
 * with a query-string URL built from the reply. To fetch server addresses, it sends a one-byte
 * packet whose reply fills serverHost/serverPort and the quote address in AppConfig2. As the
 * ResponseListener for its requests, handleResponse, netException and handleTimeout branch on
 * which request handle came back. Failures on untracked handles are counted per requestKey and
 * post a reconnect to the main looper. Registered activities are held weakly so setFinishing(true)
 * can close them all.
 */
package com.android.dazhihui.ui.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestBase;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MallManager implements ResponseListener {

	private static MallManager sInstance;

	public interface MallMarker {
	}

	public interface RefreshListener {
		void onRefresh();
	}

	public interface ResultListener {
		void onSuccess2();

		void onFailure2();
	}

	public String serverHost;

	/**
	 * -1 means no port is known; resetServerAddress sets it, and so does an address reply whose
	 * first list is empty.
	 */
	public int serverPort = -1;

	public String channelId;

	public String deviceId;

	public String appVersion;

	public String userToken;

	public String accessKey;

	public String sessionId;

	public String tradeAccount;

	public String accountType;
	private String userId;
	private String encryptData;
	public String fundAccount;
	public String accountName;
	public ResultListener pendingListener;

	public String redirectUrl;
	public String mallUrl;

	private int retryLimit = 14;
	private boolean finishing = false;

	/**
	 * Counts are stored as decimal strings keyed by requestKey; recordFailure parses and rewrites
	 * them, and clearFailures empties the map after a usable quote address arrives.
	 */
	private Map<String, String> failureCounts = new HashMap<String, String>();
	public String requestKey = "";

	public Bundle navBundle = null;

	public PacketRequest tradeRequest = null;

	private TradeRequest2 fundRequest = null;
	public PacketRequest pendingRequest = null;
	public ParamRequest activeRequest = null;
	/**
	 * Posting to the main looper runs the reconnect on the UI thread whichever thread reported the
	 * failure, and it only reconnects while NetworkManager still reports connected.
	 */
	private Handler keepAliveHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public final void handleMessage(Message msg) {
			NetworkManager m = NetworkManager.getInstance();
			if (m.connected)
				m.reconnect();
		}
	};

	public RefreshListener refreshListener;
	public String pendingUrl = null;

	public String pendingTitle = null;

	public int pendingCode = -1;

	/**
	 * Weak references let finished activities be collected; registerActivity prunes cleared
	 * entries as it scans.
	 */
	public List<WeakReference<BaseActivity>> activities = new ArrayList<WeakReference<BaseActivity>>();

	public String statusMessage = "";

	public MallMarker marker;

	private MallManager() {

	}

	public static MallManager getInstance() {
		if (sInstance == null) {
			sInstance = new MallManager();
		}
		return sInstance;
	}

	public void setNavBundle(Bundle data) {
		this.navBundle = data;
	}

	public void setStatusMessage(String status) {
		this.statusMessage = status;
	}

	public void setFundAccount(String account) {
		fundAccount = account;
	}

	public void setUserToken(String token) {
		userToken = token;
	}

	public void setRedirectUrl(String url) {
		redirectUrl = url;
	}

	/**
	 * When url is empty, the configured page for code is used instead. Logged-out users get
	 * navigation data stored and the login screen opened. Logged-in users get trade request
	 * "22036" sent with the target attached, and a loading dialog stays up until the response or a
	 * failure callback dismisses it.
	 */
	public void openMallPage(int code, String url) {
		String target = TextUtils.isEmpty(url) ? AppConfig.getPageUrl(code) : url;
		if (!TradeSession.isLoggedIn()) {
			Bundle data = new Bundle();
			data.putString("gotoFlag", "bussiness_mall");
			// The raw url argument, not the fallback target, is what is kept here.
			TradeSession.mallMessage = url;
			getInstance().setNavBundle(data);
			TradeSession.openLogin(AppContext.getInstance().getCurrentActivity());
		} else if (TradeSession.isLoggedIn()) {
			TradeResult tr = TradeSession.createRequest("22036");
			Packet2[] p2 = new Packet2[] { new Packet2(tr.getBytes()) };
			fundRequest = new TradeRequest2(p2);
			// The target travels on the request so handleResponse can read it back through
			// han.getData().
			fundRequest.data = target;
			fundRequest.setResponseListener(this);
			NetworkManager.getInstance().sendRequest(fundRequest);
			AppContext.getInstance().getCurrentActivity().getLoadingDialog().show();
		}
	}

	public static PacketRequest buildMallRequest() {
		PacketWriter[] wr = new PacketWriter[1];
		wr[0] = new PacketWriter(1003);
		wr[0].writeByte(24);
		return new PacketRequest(wr);
	}

	@Override
	public void handleResponse(RequestHandle han, Response r) {
		if (r instanceof RawResponse) {
			RawResponse rr = (RawResponse) r;
			String result = new String(rr.data);
			han.invokeNext();
		} else if (han == fundRequest) {
			if (AppContext.getInstance().getCurrentActivity().getLoadingDialog().isShowing()) {
				AppContext.getInstance().getCurrentActivity().getLoadingDialog().dismiss();
			}
			Packet2 resp = ((TradeResponse2) r).packet;
			// When checkConnected fails, nothing more is done in this branch.
			if (Packet2.checkConnected(resp, AppContext.getInstance().getCurrentActivity())) {
				TradeResult tr = TradeResult.fromPayload(resp.payload);
				if (tr.isSuccess()) {
					userId = Functions.safeString(tr.getString(0, "1083"));
					encryptData = Functions.safeString(tr.getString(0, "6227"));
					String targetUrl = han.getData().toString();
					StringBuilder url = new StringBuilder();
					url.append(AppConfig.getPageUrl(1)).append("?");
					// The phone parameter is added only when loginInfo has at least two entries
					// and the first is exactly 11 characters; otherwise the URL starts
					// "?&fund_account=".
					if (AccountCache.loginInfo != null
							&& AccountCache.loginInfo.length >= 2
							&& AccountCache.loginInfo[0].length() == 11) {
						url.append("mobile_phone=").append(AccountCache.loginInfo[0]);
					}
					url.append("&fund_account=").append(
							Functions.safeString(TradeConstants.fundAccount));
					url.append("&user_id=").append(userId);
					url.append("&channel_from=dzh");
					// If an encode call throws, the exception is logged and the browser still
					// opens with whatever was appended, for example without target_url when only
					// the second encode fails.
					try {
						url.append("&encrypt_data=").append(
								NumberUtils.urlEncode(encryptData));
						url.append("&target_url=").append(
								NumberUtils.urlEncode(targetUrl));
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
					Intent intent = new Intent();
					Bundle data = new Bundle();
					data.putString("nexturl", url.toString());
					intent.setClass(AppContext.getInstance().getCurrentActivity(), BrowserActivity.class);
					intent.putExtras(data);
					AppContext.getInstance().getCurrentActivity().startActivity(intent);
				} else {
					Toast toast = Toast.makeText(AppContext.getInstance().getCurrentActivity(),
							tr.getField("21009"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
			}
		}
		// This check runs for every response, including after the fund branch finishes normally;
		// only a ResponsePacket with body data is acted on.
		if (r instanceof ResponsePacket) {
			ResponsePacket rr = (ResponsePacket) r;
			ResponsePacket.ResponseBody b = rr.body;
			if (b == null || b.data == null) {
				return;
			} else if (b.funcId == 1000 || b.funcId == 10001) {
				// The body holds two string arrays read in this order: first the server address
				// list, then the quote address list, so the reads must match the packet layout.
				PacketReader rd = new PacketReader(b.data);
				String[] ip = rd.readStringArray();
				if (ip.length > 0 && ip[0].length() > 0) {
					String[] add = Functions.splitAddress(ip[0]);
					serverHost = add[0];
					// The port stays -1 when splitAddress yields no second element.
					serverPort = add[1] != null ? Integer.parseInt(add[1])
							: -1;
				} else {
					serverHost = null;
					serverPort = -1;
				}
				String[] ad = rd.readStringArray();
				rd.close();
				if (ad.length > 0 && ad[0].length() > 0) {
					// selectAddress picks one entry before splitting. A third element, when
					// present, sets the server flag, with "1" meaning true.
					ad = Functions.splitAddress(Functions.selectAddress(ad));
					AppConfig2.getInstance().hqAddress = ad[0];
					if (ad[1] != null) {
						AppConfig2.getInstance().hqPort = Integer.parseInt(ad[1]);
					}
					NetworkManager.getInstance().setReconnecting(false);
					if (ad.length > 2 && !TextUtils.isEmpty(ad[2])) {
						AppConfig.setServerFlag("1".equals(ad[2]));
						AppConfig2.getInstance().serverFlag = ad[2];
					}
					// A usable quote address wipes every recorded failure count.
					clearFailures();
				}
				// The listener is told of success once and then cleared, even when both arrays
				// were empty.
				if (pendingListener != null) {
					pendingListener.onSuccess2();
					pendingListener = null;
				}
			}
		}
	}

	@Override
	public void netException(RequestHandle h, Exception e) {
		// Errors on pendingRequest or activeRequest are forwarded to that request's own listener,
		// fundRequest only closes the dialog, and any other handle counts as a failure.
		if (h == pendingRequest || activeRequest == h) {
			if (((RequestBase) h).getListener() != null)
				((RequestBase) h).getListener().netException(h, e);
		} else if (h == fundRequest) {
			if (AppContext.getInstance().getCurrentActivity().getLoadingDialog().isShowing()) {
				AppContext.getInstance().getCurrentActivity().getLoadingDialog().dismiss();
			}
		} else
			recordFailure();
	}

	@Override
	public void handleTimeout(RequestHandle h) {
		if (h == pendingRequest || activeRequest == h) {
			if (((RequestBase) h).getListener() != null)
				((RequestBase) h).getListener().handleTimeout(h);
		} else if (h == fundRequest) {
			if (AppContext.getInstance().getCurrentActivity().getLoadingDialog().isShowing()) {
				AppContext.getInstance().getCurrentActivity().getLoadingDialog().dismiss();
			}
		} else
			recordFailure();
	}

	/**
	 * The first failure for a key stores "1", and a later one turns "2" into "3"; every call also
	 * posts message 0 to trigger the reconnect check.
	 */
	private void recordFailure() {
		String n;
		if ((n = failureCounts.get(requestKey)) != null) {
			int p = Integer.parseInt(n);
			failureCounts.put(requestKey, String.valueOf(p + 1));
		} else {
			failureCounts.put(requestKey, "1");
		}
		keepAliveHandler.sendEmptyMessage(0);
	}

	public void clearFailures() {
		failureCounts.clear();
	}

	public void resetServerAddress() {
		serverHost = null;
		serverPort = -1;
	}

	/**
	 * Passing true finishes each registered activity still alive and empties the list; passing
	 * false only records the flag.
	 */
	public void setFinishing(boolean f) {
		finishing = f;
		if (f) {
			for (int i = 0; i < activities.size(); i++) {
				WeakReference<BaseActivity> wr = activities.get(i);
				if (wr != null && wr.get() != null) {
					wr.get().finish();
				}
			}
			activities.clear();
		}
	}

	public String getMallUrl() {
		return mallUrl;
	}

	/**
	 * Without a connection, the listener gets onFailure2 at once and is dropped, so connect then
	 * sends nothing. A new listener replaces an earlier one without notifying it.
	 */
	public void setPendingListener(ResultListener listener) {
		pendingListener = listener;
		if (!NetworkManager.getInstance().connected && pendingListener != null) {
			pendingListener.onFailure2();
			pendingListener = null;
		}
	}

	/**
	 * Asks the quote server for the addresses (request 1003); the listener hears once the answer
	 * (1000) is in, or fails at once without a connection.
	 */
	public void connect(ResultListener listener) {
		setPendingListener(listener);
		if (pendingListener != null) {
			PacketRequest request = buildMallRequest();
			request.setListener(this);
			NetworkManager.getInstance().sendRequest(request);
		}
	}

	/**
	 * Stepping i back after a removal keeps the next entry from being skipped. The scan stops at
	 * the first match, so an activity is added only once, and entries after the match are not
	 * pruned on that call.
	 */
	public void registerActivity(BaseActivity a) {
		boolean ii = true;
		for (int i = 0; i < activities.size(); i++) {
			WeakReference<BaseActivity> wr = activities.get(i);
			if (wr == null || wr.get() == null) {
				activities.remove(i);
				i--;
			} else {
				if (wr.get() == a) {
					ii = false;
					break;
				}
			}
		}
		if (ii) {
			activities.add(new WeakReference<BaseActivity>(a));
		}
	}
}
