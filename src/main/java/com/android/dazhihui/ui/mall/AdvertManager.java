package com.android.dazhihui.ui.mall;

import android.os.Handler;
import android.os.Looper;

import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the advert list (AdvertVo) of the whole app: it reads it from the advert server, keeps the
 * adverts closed in this run, and tells the registered listeners when the list changes.
 */
public final class AdvertManager {
    /** Where the advert list is read; a setting may point it at another server (tests: this machine). */
    public static String advertUrl = "http://adv.stockapp.example/advert/list.json";

    private static AdvertManager instance;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnAdvertChangeListener {
        void onAdvertChanged();
    }

    public AdvertVo advertVo;
    /** Keys (vs + pcode) of the adverts closed in this run. */
    public HashMap<String, Boolean> closedAdverts = new HashMap<>();
    public List<OnAdvertChangeListener> listeners = new ArrayList<>();
    public List<OnRefreshListener> refreshListeners = new ArrayList<>();
    private boolean loading = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AdvertManager() {
    }

    public static synchronized AdvertManager getInstance() {
        if (instance == null) {
            instance = new AdvertManager();
        }
        return instance;
    }

    public void addRefreshListener(OnRefreshListener listener) {
        if (!refreshListeners.contains(listener)) {
            refreshListeners.add(listener);
        }
    }

    /**
     * Reads the advert list in the background; the result is handed on on the main thread. A
     * request already under way is not repeated.
     */
    public synchronized void requestAdvert() {
        if (loading) {
            return;
        }
        loading = true;
        final String address = advertUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AdvertVo vo = load(address);
                synchronized (AdvertManager.this) {
                    loading = false;
                }
                if (vo != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setAdvertVo(vo);
                        }
                    });
                }
            }
        }, "advert").start();
    }

    /** Takes a new advert list and notifies every listener. */
    public void setAdvertVo(AdvertVo vo) {
        this.advertVo = vo;
        for (OnRefreshListener listener : new ArrayList<>(refreshListeners)) {
            listener.onRefresh();
        }
        for (OnAdvertChangeListener listener : new ArrayList<>(listeners)) {
            listener.onAdvertChanged();
        }
    }

    /** The list at the address, or null when it can't be read or parsed. */
    static AdvertVo load(String address) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            AdvertVo vo = new Gson().fromJson(out.toString("UTF-8"), AdvertVo.class);
            if (vo != null) {
                vo.jsonUrl = address;
            }
            return vo;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
