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

/**
 * The application: the one instance that the code reaches through getInstance, and its context.
 */
public class DzhApplication extends Application {
    private static DzhApplication instance;
    /** The screens alive now, oldest first (each BaseActivity adds itself on create). */
    private static final List<Activity> screens = new ArrayList<Activity>();
    private boolean initialized;

    public static DzhApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static DzhApplication getAppInstance() {
        return instance;
    }

    public static DzhApplication c() {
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
    }

    /** Called by the agreement screen once the user has agreed. */
    public void initAfterAgreement() {
        init();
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
        // Network changes reach only a receiver registered at run time (not one in the manifest).
        registerReceiver(new NetworkConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
