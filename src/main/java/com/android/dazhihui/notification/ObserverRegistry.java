package com.android.dazhihui.notification;

import android.os.Handler;
import android.os.Looper;

import com.android.dazhihui.util.HttpGetThread;
import com.android.dazhihui.util.HttpsClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages that want to be told which sub-page to show (a screen index handed on from elsewhere) and
 * when red points change register here while they have a view.
 */
public final class ObserverRegistry {
    private static final List<PageSelectListener> pageListeners = new ArrayList<PageSelectListener>();
    private static final List<DataListener> dataListeners = new ArrayList<DataListener>();
    /** Where the personalized news pages (package 1) and blocks (package 2) are read; pageNo and ".json" follow. */
    public static String newsPageUrl = "https://mnews.broker-a.example/wap/data/news/personal/page_";
    public static String newsBlockUrl = "https://mnews.broker-a.example/wap/data/news/personal/block_";

    private ObserverRegistry() {
    }

    public interface PageSelectListener {
        /** Asks the page to show its sub-page screenId. */
        void onResultReceived(int screenId, int result);

        /** Tells the page that the red point under key changed; type says which kind. */
        default void onRedPointChanged(String key, int type) {
        }
    }

    public static synchronized void register(PageSelectListener listener) {
        if (!pageListeners.contains(listener)) {
            pageListeners.add(listener);
        }
    }

    public static synchronized void unregister(PageSelectListener listener) {
        pageListeners.remove(listener);
    }

    /** Gets the personalized news data: text is the JSON read, code 1 a failure, packageId which kind. */
    public interface DataListener {
        void onDataReceived(String text, int code, int packageId);
    }

    public static synchronized void register(DataListener listener) {
        if (!dataListeners.contains(listener)) {
            dataListeners.add(listener);
        }
    }

    public static synchronized void unregister(DataListener listener) {
        dataListeners.remove(listener);
    }

    /** Asks for page pageNo of the personalized news; the answer goes to every DataListener as package 1. */
    public static void requestPage(int pageNo) {
        requestNews(newsPageUrl + pageNo + ".json", 1);
    }

    /** Asks for block page pageNo of the personalized news; the answer goes out as package 2. */
    public static void requestBlock(int pageNo) {
        requestNews(newsBlockUrl + pageNo + ".json", 2);
    }

    private static void requestNews(String url, final int packageId) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new HttpGetThread(url, new HttpsClient.HttpsCallback() {
            @Override
            public void onResult(final String res) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchData(res, 0, packageId);
                    }
                });
            }

            @Override
            public void onFailure() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchData(null, 1, packageId);
                    }
                });
            }
        }).start();
    }

    private static void dispatchData(String text, int code, int packageId) {
        List<DataListener> listeners;
        synchronized (ObserverRegistry.class) {
            listeners = new ArrayList<DataListener>(dataListeners);
        }
        for (DataListener listener : listeners) {
            listener.onDataReceived(text, code, packageId);
        }
    }
}
