/*
 * Runs one background loop that checks about once a second whether the time since lastActiveTime
 * has passed the idle limit in minutes. On timeout it clears the trade session, resets the login
 * manager, sets timedOut and calls the lock listener before the timeout listener. If the app
 * process is in the foreground, or cannot be found, it shows the tip screen on the main thread.
 * Either way the loop then ends. startMonitoring restarts the idle clock and starts a thread only
 * when none is running, and stopMonitoring clears running so the loop exits.
 */
package com.android.dazhihui.ui.delegate.model;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.stock.TipActivity;

import java.util.List;

public final class IdleMonitor implements Runnable {
	private static IdleMonitor instance;
	private final Context appContext;
	private long lastActiveTime;
	private boolean idleReset = false;
	// Whether the monitoring thread has been started.
	private volatile boolean running = false;
	// The thread currently allowed to run the monitoring loop.
	private volatile Thread worker;
	// Idle limit in minutes.
	private int timeoutMinutes = 10;

	// Set once the idle limit has been exceeded.
	public boolean timedOut = false;

	public boolean inBackground = false;

	/**
	 * Watches the time since the last activity and ends the trade session once
	 * the configured idle limit is exceeded.
	 */
	private IdleMonitor(Context context) {
		// Keeps the application context, so the singleton does not hold on to an activity.
		appContext = context.getApplicationContext();
		AccountCache.getInstance().close();
	}

	int checkCount = 0;

	public interface TimeoutListener {
		void onTimeout();
	}

	public TimeoutListener timeoutListener;

	public interface LockListener {
		void onLock();
	}

	public LockListener lockListener;

	@Override
	public void run() {
		// A thread leaves the loop once running is cleared or once worker names a different
		// thread.
		while (running && worker == Thread.currentThread()) {
			// An idle limit of 0 falls back to 10 minutes.
			if (AccountCache.idleLimit == 0)
				timeoutMinutes = 10;
			else
				timeoutMinutes = AccountCache.idleLimit;
			// Elapsed time is cut to whole minutes and must be strictly greater than the limit.
			// With a limit of 10, 10 min 59 s gives 10 and does not time out, while 11 full
			// minutes gives 11 and does.
			if ((System.currentTimeMillis() - lastActiveTime) / 60L / 1000L > timeoutMinutes) {
				TradeSession.clearSession();
				AccountLoginManager.getInstance().reset();

				timedOut = true;

				if (lockListener != null) {
					lockListener.onLock();
				}

				if (timeoutListener != null) {
					timeoutListener.onTimeout();
				}

				// cont is set only when this app's process is found and is not in the foreground.
				boolean cont = false;

				Context actx = appContext;
				ActivityManager am = (ActivityManager)actx.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
				if (procInfos != null) {
					for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
						if (procInfo.processName.equals(actx.getPackageName())) {
							if (procInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
								// Not in the foreground: no tip is shown now.
								AccountLoginManager.getInstance().loggingIn = true;
								cont = true;
							}
							break;
						}
					}
				}

				// Both branches break, so the thread ends after the first timeout.
				if (!cont) {
					showTipActivity();
					break;
				} else {
					break;
				}
			} else
				try {
					Thread.sleep(1000);
				} catch (Throwable e) {
				}
		}
	}

	public void startMonitoring() {
		// Does nothing unless a trade session is logged in.
		if (!TradeSession.isLoggedIn()) return;
		// Restart the idle period from now.
		timedOut = false;
		inBackground = false;
		idleReset = false;
		lastActiveTime = System.currentTimeMillis();
		// If a loop is already running, only lastActiveTime is moved, which extends the current
		// idle period. No thread is started when idleLimit is 0.
		if (!running && AccountCache.idleLimit != 0) {
			running = true;
			Thread thrd = new Thread(this);
			worker = thrd;
			thrd.start();
		}
	}

	public static void stopMonitoring() {
		// The loop sees running as false after its current sleep of up to one second.
		if (instance != null) instance.running = false;
	}

	/**
	 * The context from the first call is the one kept. Contexts passed later are ignored.
	 */
	public static IdleMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new IdleMonitor(context);
		}
		return instance;
	}

	public void showTipActivity() {
		timedOut = false;
		inBackground = false;
		// run executes on the worker thread, so the activity start is posted to the main looper.
		new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean gotradelogin = false;

				Bundle bd = new Bundle();
				bd.putInt("type", 5);
				// gottradelogin is true only when the top activity is a DelegateBaseActivity.
				if (AppContext.getInstance().getTopActivity() instanceof DelegateBaseActivity) {
					gotradelogin = true;
					bd.putBoolean("gottradelogin", gotradelogin);
				} else {
					bd.putBoolean("gottradelogin", gotradelogin);

				}

				Intent intent = new Intent();
				intent.putExtras(bd);
				intent.setClass(appContext, TipActivity.class);
				// NEW_TASK is needed because the start comes from the application context, not
				// from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
			}
		});
	}
}
