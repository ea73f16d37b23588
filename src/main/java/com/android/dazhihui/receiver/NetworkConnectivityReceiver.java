/*
 * Reacts to connectivity-change broadcasts by re-checking network state through NetworkManager and
 * updating its connected flag. A main-looper handler provides two timers. While MSG_RESET is
 * pending, the status is not reset to unknown again, so resets happen at most once per 2 seconds.
 * MSG_VALIDATE re-runs the check 300 ms after a failed result. Nothing happens while
 * NetworkManager is disabled.
 */
package com.android.dazhihui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.widget.ToastMaker;

public class NetworkConnectivityReceiver extends BroadcastReceiver{
	
	/** handler 消息 */
	private static final int MSG_VALIDATE	= 0;
	private static final int MSG_RESET		= 1;
	
	/**
	 * Only MSG_VALIDATE triggers work; MSG_RESET does nothing when delivered and serves only as a
	 * 2-second marker checked with hasMessages.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()){

		@Override
		public final void handleMessage(Message message) {
			if (message.what == MSG_VALIDATE) {
				updateNetworkState(null);
			}
			
		}
		
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// 网络改变通知
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			updateNetworkState(context);
		}
		
	}
	
	/**
	 * 更新网络状态
	 */
	private static void updateNetworkState(Context ctx) {
		
		NetworkManager nm = NetworkManager.getInstance();
		if (!nm.isEnabled()) {
			return;
		}
		
		// 如果从BroadcastReceiver接受到网络变化通知，那么将网络类型置为未知
		if (ctx != null) {
			if (!handler.hasMessages(MSG_RESET)) {
				nm.connectionStatus = NetworkManager.NetworkConnectionStatus.NETWORK_UNKNOWN;
				handler.sendEmptyMessageDelayed(MSG_RESET, 2000L);
			}
		}
		
		// 验证网络状态
		int state = NetworkManager.getInstance().checkNetworkState();
		
		// Removing any pending validation first keeps at most one retry queued; a state 2 result
		// queues it again, so repeated failures retry every 300 ms.
		handler.removeMessages(MSG_VALIDATE);
		
		if (state == 1) {
			NetworkManager.getInstance().setConnected(true);
			if (AppContext.getInstance().getCurrentActivity() != null) {
				boolean powerSaving = AppConfig2.getInstance().powerSaving;
			}
		} else if (state == 2) {
			// Handler retries pass a null context, so they neither clear the connected flag nor
			// show a toast; only broadcast-driven checks do.
			if (ctx != null) {
				NetworkManager.getInstance().setConnected(false);
				if (AppContext.getInstance().getCurrentActivity() != null ) {
					if (ctx != null) {
						try {
							ToastMaker.showThrottled(ctx, ctx.getString(R.string.network_exception));
						} catch (Exception e) {
							com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
						}
					}
				}
			}
			// 失败后强制验证一次
			handler.sendEmptyMessageDelayed(MSG_VALIDATE, 300L);
		}
		
	}

}
