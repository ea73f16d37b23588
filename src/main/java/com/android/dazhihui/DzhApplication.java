package com.android.dazhihui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.android.dazhihui.network.NetworkManager;

import java.util.ArrayList;
import java.util.List;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.android.dazhihui.receiver.NetworkConnectivityReceiver;
import com.android.dazhihui.receiver.HeartPkgReceiver;
import com.android.dazhihui.util.SanbanDataManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * The application: the one instance that the code reaches through getInstance, and its context.
 */
public class DzhApplication extends Application {
    private static DzhApplication instance;
    /** The screens alive now, oldest first (each BaseActivity adds itself on create). */
    private static final List<Activity> screens = new ArrayList<Activity>();
    private boolean initialized;
    /** Screens resumed now (counted by the lifecycle callbacks registered in onCreate). */
    private static int resumedScreens;
    /** Whether a screen of the app is in front, as of the last refreshActiveState. */
    private static volatile boolean active;
    /** elapsedRealtime of the last change of the page the user sees; 0 before any. */
    private static volatile long lastPageChange;
    /** elapsedRealtime of the last successful trade login; 0 before any. */
    private static volatile long tradeLoginTime;

    public static DzhApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static DzhApplication getAppInstance() {
        return instance;
    }

    public static void addScreen(Activity activity) {
        synchronized (screens) {
            if (!screens.contains(activity)) {
                screens.add(activity);
            }
        }
    }

    public static void removeScreen(Activity activity) {
        synchronized (screens) {
            screens.remove(activity);
        }
    }

    /**
     * Starts what the app runs once the user has agreed to its terms: the settings and the
     * network. Runs once; later calls do nothing.
     */
    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        AppConfig2.getInstance().init(this);
        NetworkManager.getInstance().start(this);
        DispatchManager.getInstance().requestDispatch(this);
        SanbanDataManager.getInstance().requestConfigs();
        // The first broadcast starts the heartbeat; each one then schedules the next.
        sendBroadcast(new Intent(this, HeartPkgReceiver.class));
    }

    /** Called by the agreement screen once the user has agreed. */
    public void initAfterAgreement() {
        init();
    }

    /** Re-reads whether a screen of the app is in front (call after the screen's super.onResume/onPause). */
    public static void refreshActiveState() {
        synchronized (screens) {
            active = resumedScreens > 0;
        }
    }

    public static boolean isActive() {
        return active;
    }

    /** A page (fragment or tab) was shown or hidden: notes the time and the app's front state. */
    public static void onPageVisibilityChanged() {
        lastPageChange = SystemClock.elapsedRealtime();
        refreshActiveState();
    }

    public static long getLastPageChange() {
        return lastPageChange;
    }

    /** The market pages' form of onPageVisibilityChanged. */
    public static void updatePageState() {
        onPageVisibilityChanged();
    }

    public static void refreshStatus() {
        onPageVisibilityChanged();
    }

    /** A trade account has logged in: notes the time. */
    public static void notifyTradeLogin() {
        tradeLoginTime = SystemClock.elapsedRealtime();
    }

    public static void onTradeLoginSuccess() {
        notifyTradeLogin();
    }

    public static long getTradeLoginTime() {
        return tradeLoginTime;
    }

    /** Closes every screen, newest first, and ends the process. */
    public void exitApp() {
        List<Activity> copy;
        synchronized (screens) {
            copy = new ArrayList<Activity>(screens);
            screens.clear();
        }
        for (int i = copy.size() - 1; i >= 0; i--) {
            copy.get(i).finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                synchronized (screens) {
                    resumedScreens++;
                }
            }

            public void onActivityPaused(Activity activity) {
                synchronized (screens) {
                    resumedScreens = Math.max(0, resumedScreens - 1);
                }
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Network changes reach only a receiver registered at run time (not one in the manifest).
        registerReceiver(new NetworkConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
