/*
 * Routes each request that sendRequest accepts by its type: packet requests enter the
 * RequestQueue, whose handleRequest opens a new ConnectionHandler for every request, while
 * parameter requests run on a cached thread pool as HTTP calls whose outcome goes back to the
 * request as a Message. The shared activeRequests list holds each accepted request from sending
 * until its answer, failure or removal. Link state flows from checkNetworkState, the handler's
 * messages and onDataReceived into setConnected, which tells the network listeners and, when the
 * link returns, calls reconnect to drop sent requests and tell the refresh listeners. init (or
 * start) must run before isStarted reports true; until then getContext falls back to the
 * application instance.
 */
package com.android.dazhihui.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestBase;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.UntrackedPacketRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the app's requests: packet requests go to the quote server (AppConfig2's hqAddress and
 * hqPort; trade requests, marked {@link UntrackedPacketRequest}, to tradeAddress and tradePort),
 * each over its own {@link ConnectionHandler} connection, queued by a
 * {@link RequestQueue}; path/parameter requests go out as HTTP (a GET, or a POST when the
 * request has a body, as a FormRequest has) and answer with a {@link RawResponse}. It also
 * keeps the network state and tells the listeners when the connection comes back.
 */
public final class NetworkManager {

    /**
     * type mirrors the order: 0 for none, 1 for wifi, then 2 to 4 by mobile generation.
     */
    public enum ConnectionState {
        NETWORK_NONE(0), NETWORK_WIFI(1), NETWORK_2G(2), NETWORK_3G(3), NETWORK_4G(4);

        public final int type;

        ConnectionState(int type) {
            this.type = type;
        }
    }

    /**
     * checkNetworkState picks WAP when the mobile network's extra info ends in "wap", otherwise
     * NET.
     */
    public static final class MobileNetworkType {
        public static final int NET = 0;
        public static final int WAP = 1;

        private MobileNetworkType() {
        }
    }

    /**
     * Stays NETWORK_UNKNOWN until the first checkNetworkState.
     */
    public enum NetworkConnectionStatus {
        NETWORK_UNKNOWN, NETWORK_CONNECTED, NETWORK_DISCONNECTED
    }

    /** Told when the connection to the server is made again, so screens ask for their data. */
    public interface RefreshListener {
        void onRefresh();
    }

    public interface NetworkListener {
        void onNetworkChanged(boolean connected);
    }

    public static final class ServerInfo {
        public int index;
    }

    public static boolean useSystemProxy = false;
    private static NetworkManager instance;

    private Context context;
    /**
     * Set only by init; isInitialized, isStarted and isEnabled all return it.
     */
    private boolean started = false;
    /**
     * When false, reconnect returns at once, so sent requests are kept and no refresh listener is
     * told.
     */
    private boolean autoConnect = true;
    /**
     * Set through setReconnecting and cleared by each reconnect that runs.
     */
    private boolean reconnecting = false;

    /**
     * Both start as wifi before any check; checkNetworkState copies networkState into
     * connectionState only when a network is connected, so with no network connectionState keeps
     * its last value.
     */
    public ConnectionState networkState = ConnectionState.NETWORK_WIFI;
    public ConnectionState connectionState = ConnectionState.NETWORK_WIFI;
    public NetworkConnectionStatus connectionStatus = NetworkConnectionStatus.NETWORK_UNKNOWN;
    public int mobileType = MobileNetworkType.NET;
    /** 1 on wifi. */
    public int networkType = 1;
    /**
     * isOnline needs this true and offline false.
     */
    public boolean networkAvailable = true;
    /**
     * Starts true, so the first setConnected(false) counts as a change and reaches the listeners.
     */
    public boolean connected = true;
    public boolean offline = false;
    public boolean tradeConnected = false;
    public boolean pauseRequest = false;
    /**
     * Cleared by disconnect and resetSession; closeConnection leaves it.
     */
    public long sessionId = 0L;
    public long loginTime = 0L;
    public long lastReceiveTime = 0L;

    // Timeout tracking read by RequestBase.
    public final List<RequestBase> activeRequests = new CopyOnWriteArrayList<>();
    /**
     * Set by init and by every reconnect that runs.
     */
    public long connectTime = 0L;
    public boolean timeoutTracking = true;
    public int timeoutCount = 0;
    public int reconnectCount = 0;
    public boolean keepServerIndex = false;
    public final ServerInfo serverInfo = new ServerInfo();

    private final List<RefreshListener> refreshListeners = new CopyOnWriteArrayList<>();
    private final List<NetworkListener> networkListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService httpExecutor = Executors.newCachedThreadPool();

    /**
     * Every packet request gets its own connection, and since isCached always answers false none
     * is served from a cache.
     */
    private final RequestQueue queue = new RequestQueue() {
        @Override
        protected void handleRequest(PacketRequest request) {
            ConnectionHandler connection;
            // Trade requests reach the trade server; the host and port are read from AppConfig2
            // for each request, so a changed setting holds from the next request on.
            if (request instanceof UntrackedPacketRequest) {
                connection = new ConnectionHandler(getContext(), AppConfig2.getInstance().tradeAddress,
                        AppConfig2.getInstance().tradePort);
            } else {
                connection = new ConnectionHandler(getContext(), quoteHost(), quotePort());
            }
            // The request handles the connection's messages, so the server's answer goes straight
            // back to it.
            connection.setMessageHandler(request);
            connection.connect();
        }

        @Override
        protected boolean isCached(PacketRequest request) {
            return false;
        }
    };

    /** 7: the server keeps timing out, 8: reconnect, 11: try the server again. */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7:
                    // Listeners hear of this only if the manager was still marked connected.
                    setConnected(false);
                    break;
                case 8:
                    reconnect();
                    break;
                case 11:
                    timeoutTracking = true;
                    reconnect();
                    break;
                default:
                    break;
            }
        }
    };

    private NetworkManager() {
    }

    /**
     * Lazy and synchronized, so threads calling at once share one manager.
     */
    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept so the manager holds no screen; the given context is
        // used only when it has none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.connectTime = System.currentTimeMillis();
        // The network is read before started turns true.
        checkNetworkState();
        this.started = true;
    }

    public void start(Context context) {
        init(context);
    }

    public boolean isInitialized() {
        return started;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isEnabled() {
        return started;
    }

    private Context getContext() {
        // Lets requests sent before init still open connections.
        if (context == null) {
            context = DzhApplication.getInstance();
        }
        return context;
    }

    private static String quoteHost() {
        return AppConfig2.getInstance().hqAddress;
    }

    private static int quotePort() {
        return AppConfig2.getInstance().hqPort;
    }

    public void sendRequest(RequestHandle handle) {
        if (!(handle instanceof RequestBase)) {
            return;
        }
        RequestBase request = (RequestBase) handle;
        // A request sent again is marked unhandled so it is treated as new; the contains check
        // keeps it in the tracking list once.
        request.handled = false;
        request.keepListener();
        if (!activeRequests.contains(request)) {
            activeRequests.add(request);
        }
        if (request instanceof PacketRequest) {
            queue.enqueue((PacketRequest) request);
        } else if (request instanceof ParamRequest) {
            sendHttp((ParamRequest) request);
        }
    }

    public void send(RequestHandle handle) {
        sendRequest(handle);
    }

    /**
     * Drops the request from timeout tracking and, for packet requests, from the queue too.
     */
    public void removeRequest(RequestHandle handle) {
        activeRequests.remove(handle);
        if (handle instanceof PacketRequest) {
            queue.removeRequest((PacketRequest) handle);
        }
    }

    /** Sends again, at once, what screens ask for: the refresh listeners are told. */
    public void requestNow() {
        notifyRefresh();
    }

    /**
     * Puts back a request that was removed from tracking before the queue sent it.
     */
    void onRequestSent(PacketRequest request) {
        if (!activeRequests.contains(request)) {
            activeRequests.add(request);
        }
    }

    /**
     * Any data from the server clears both counters; if the link was marked down,
     * setConnected(true) also calls reconnect.
     */
    void onDataReceived() {
        lastReceiveTime = System.currentTimeMillis();
        timeoutCount = 0;
        reconnectCount = 0;
        if (!connected) {
            setConnected(true);
        }
    }

    /**
     * A packet request stays tracked while it still has answers pending.
     */
    void onResponseReceived(PacketRequest request) {
        queue.removeSent(request);
        if (!request.hasPending()) {
            activeRequests.remove(request);
        }
    }

    private void sendHttp(final ParamRequest request) {
        // The timeout message (what 0) is posted after the request's timeout; the worker then
        // sends what 2 with a RawResponse on success or what 1 with the exception on failure.
        Message timeout = Message.obtain();
        timeout.what = 0;
        request.sendDelayed(timeout, request.getTimeout());
        httpExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                try {
                    msg.obj = new RawResponse(fetch(request));
                    msg.what = 2;
                } catch (Exception e) {
                    msg.obj = e;
                    msg.what = 1;
                }
                request.send(msg);
                // Tracking ends once the answer or failure is sent, either way.
                activeRequests.remove(request);
            }
        });
    }

    /**
     * Example: params {a: "x y", b: null} on path "p?k=1" give "p?k=1&a=x+y&b=", since a null
     * value becomes empty and URLEncoder turns a space into +; without params the path is used as
     * it stands.
     */
    private static byte[] fetch(ParamRequest request) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : request.params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        String url = request.path;
        if (query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The same timeout bounds connecting and each read, so a slow answer can take longer than
        // it in total.
        int timeout = (int) request.getTimeout();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        Map<String, String> headers = request.headers();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        byte[] body = request.body();
        try {
            // A non-null body makes the request a POST; otherwise HttpURLConnection's default GET
            // is used.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            // Example: 404 / 100 = 4, so it throws "HTTP 404" and sendHttp reports failure; 204 /
            // 100 = 2 passes.
            if (code / 100 != 2) {
                throw new Exception("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // The whole body is gathered in memory, up to 4096 bytes per read.
            while ((read = in.read(buffer)) != -1) {
                received.write(buffer, 0, read);
            }
            in.close();
            return received.toByteArray();
        } finally {
            // Runs also when the status check or a read throws.
            connection.disconnect();
        }
    }

    /**
     * Reads the active network: 1 when one is connected, 2 when none is.
     */
    public int checkNetworkState() {
        // A missing context, service or active network all count as no network and give 2.
        Context ctx = getContext();
        ConnectivityManager cm = ctx == null ? null : (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            networkAvailable = false;
            networkState = ConnectionState.NETWORK_NONE;
            connectionStatus = NetworkConnectionStatus.NETWORK_DISCONNECTED;
            return 2;
        }
        networkAvailable = true;
        connectionStatus = NetworkConnectionStatus.NETWORK_CONNECTED;
        // Every connected type other than wifi is treated as mobile, with networkType 2.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            networkType = 1;
            networkState = ConnectionState.NETWORK_WIFI;
        } else {
            networkType = 2;
            // GPRS, EDGE and CDMA count as 2G, LTE as 4G, and any other subtype, unknown ones
            // included, as 3G.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    networkState = ConnectionState.NETWORK_2G;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkState = ConnectionState.NETWORK_4G;
                    break;
                default:
                    networkState = ConnectionState.NETWORK_3G;
                    break;
            }
            String extra = info.getExtraInfo();
            mobileType = extra != null && extra.toLowerCase().endsWith("wap") ? MobileNetworkType.WAP : MobileNetworkType.NET;
        }
        connectionState = networkState;
        return 1;
    }

    public boolean isOnline() {
        return networkAvailable && !offline;
    }

    public void setConnected(boolean connected) {
        // Listeners are told only on a real change; repeated calls with the same value do nothing.
        boolean changed = this.connected != connected;
        this.connected = connected;
        if (changed) {
            for (NetworkListener listener : networkListeners) {
                listener.onNetworkChanged(connected);
            }
            if (connected) {
                reconnect();
            }
        }
    }

    /** Starts a new round with the server: queued requests are dropped, screens ask again. */
    public void reconnect() {
        if (!autoConnect) {
            return;
        }
        connectTime = System.currentTimeMillis();
        // Sent requests waiting for answers are dropped; the refresh listeners then send what
        // their screens need again.
        queue.clearSent();
        reconnecting = false;
        notifyRefresh();
    }

    private void notifyRefresh() {
        for (RefreshListener listener : refreshListeners) {
            listener.onRefresh();
        }
    }

    public void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    /** Drops every request on the way; the session starts anew. */
    public void disconnect() {
        // Unlike closeConnection, this also clears the session id.
        queue.clearAll();
        activeRequests.clear();
        sessionId = 0L;
    }

    public void closeConnection() {
        queue.clearAll();
        activeRequests.clear();
    }

    public void resetSession() {
        sessionId = 0L;
    }

    /**
     * Clears the trade link flag and lets requests go out again.
     */
    public void resetTrade() {
        tradeConnected = false;
        pauseRequest = false;
    }

    public void resetTradeConnection() {
        resetTrade();
    }

    /** Keeps the session alive: a request with only the session packets that encode() adds. */
    public void sendHeartbeat() {
        // Goes through sendRequest, so the heartbeat is tracked and queued like any packet
        // request.
        PacketRequest heartbeat = new PacketRequest();
        heartbeat.setMode(PacketRequest.SendMode.SESSION);
        sendRequest(heartbeat);
    }

    public void addRefreshListener(RefreshListener listener) {
        // Null and duplicate listeners are ignored; the copy-on-write list lets a listener remove
        // itself while being told.
        if (listener != null && !refreshListeners.contains(listener)) {
            refreshListeners.add(listener);
        }
    }

    public void removeRefreshListener(RefreshListener listener) {
        refreshListeners.remove(listener);
    }

    public void registerRefreshListener(RefreshListener listener) {
        addRefreshListener(listener);
    }

    public void unregisterRefreshListener(RefreshListener listener) {
        removeRefreshListener(listener);
    }

    public void addListener(NetworkListener listener) {
        if (listener != null && !networkListeners.contains(listener)) {
            networkListeners.add(listener);
        }
    }

    public void removeListener(NetworkListener listener) {
        networkListeners.remove(listener);
    }
}
