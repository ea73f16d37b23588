package com.android.dazhihui.notification;

import android.app.Activity;
import android.content.Context;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.screen.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared state: the screen in front (each BaseActivity hands itself over on resume),
 * the application context, and the listeners told when the pushed messages change. Also holds
 * the kinds of pushed message that the message database stores.
 */
public final class AppContext {
    private static AppContext instance;

    private WeakReference<BaseActivity> currentActivity;
    private final List<MessageDataListener> dataListeners = new ArrayList<MessageDataListener>();
    private final List<Listener> listeners = new ArrayList<Listener>();

    private AppContext() {
    }

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    /**
     * Called by each screen when it comes to the front.
     */
    public final void setCurrentActivity(BaseActivity activity) {
        currentActivity = activity == null ? null : new WeakReference<BaseActivity>(activity);
    }

    /**
     * The screen last brought to the front, or null when none is (or it has been collected).
     */
    public final BaseActivity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public final BaseActivity getActivity() {
        return getCurrentActivity();
    }

    /**
     * The screen in front while it is still alive: a finishing one is no longer on top.
     */
    public final BaseActivity getTopActivity() {
        BaseActivity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    /**
     * The application context, or the current screen's while the application has none yet.
     */
    public final Context getContext() {
        if (DzhApplication.getInstance() != null) {
            return DzhApplication.getAppContext();
        }
        Activity activity = getCurrentActivity();
        return activity == null ? null : activity.getApplicationContext();
    }

    /**
     * The screen in front where there is one (for starting screens and dialogs), else the
     * application context.
     */
    public final Context getCurrentContext() {
        Activity activity = getTopActivity();
        return activity != null ? activity : getContext();
    }

    public final void addListener(MessageDataListener listener) {
        synchronized (dataListeners) {
            if (listener != null && !dataListeners.contains(listener)) {
                dataListeners.add(listener);
            }
        }
    }

    public final void removeListener(MessageDataListener listener) {
        synchronized (dataListeners) {
            dataListeners.remove(listener);
        }
    }

    public final void register(Listener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public final void unregister(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Tells the message screens that messages of a type were stored, and the registered views
     * (headers with an unread mark) to show the change.
     */
    public final void notifyDataChanged(byte dataType) {
        List<MessageDataListener> copy;
        synchronized (dataListeners) {
            copy = new ArrayList<MessageDataListener>(dataListeners);
        }
        for (MessageDataListener listener : copy) {
            listener.onDataChanged(dataType);
        }
        List<Listener> views;
        synchronized (listeners) {
            views = new ArrayList<Listener>(listeners);
        }
        for (Listener listener : views) {
            listener.onNotified(dataType);
        }
    }

    /**
     * Tells the message screens that the messages have been (re)loaded.
     */
    public final void notifyDataReady() {
        List<MessageDataListener> copy;
        synchronized (dataListeners) {
            copy = new ArrayList<MessageDataListener>(dataListeners);
        }
        for (MessageDataListener listener : copy) {
            listener.onDataReady();
        }
    }

    /** A screen that lists the pushed messages. */
    public interface MessageDataListener {
        void onDataChanged(byte dataType);

        void onDataReady();
    }

    /** A view that shows the unread state of the pushed messages. */
    public interface Listener {
        void onNotified(byte dataType);
    }

    /** A pushed message of the message centre (push_all_table). */
    public static class MessageItem {
        public int messageId;
        public int messageType;
        public int sonType;
        public String res;
        public String ct;
        public long pushTime;
        public String des;
        public String exp;
        public int isRead;
        public String title;
        public String phone;
    }

    /** A notice of a public account (push_public_table). */
    public static class PublicMessage {
        public int messageId;
        public String name;
        public String code;
        public byte type;
        public String param;
        public String message;
        public long pushTime;
        public String phone;
    }

    /** A price warning of a stock (push_warn_table). */
    public static class WarnMessage {
        public int messageId;
        public String name;
        public String code;
        public String message;
        public long time;
        public String phone;
    }

    /** A template message about a self-selected stock (push_template_table). */
    public static class SelfStockMessage {
        public int messageId;
        public String redirect;
        public int type;
        public String url;
        public String code;
        public String message;
        public int messageType;
        public long time;
        public String phone;
    }
}
