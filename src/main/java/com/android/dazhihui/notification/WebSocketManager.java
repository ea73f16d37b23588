/*
 * Keeps one websocket open to the cloud indicator server and routes its replies to request
 * callbacks on the handler's thread. connect does the upgrade handshake by hand so it can read the
 * HTTP status, resends every standing subscription that is not cancelled, and installs pong, close
 * and data callbacks on the new socket. Incoming JSON frames are parsed into ZhuBiDataVo or
 * DataContent lists and posted to MainHandler, which calls onCallBack on the standing request for
 * that qid, or on a one-off request held in pendingRequests. A heartbeat chain of PING_WHAT
 * messages pings every 60 s and reconnects when no pong came back. The socket is static, so
 * DataRequest methods send their cancel messages over it directly.
 */
package com.android.dazhihui.notification;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.SessionManager;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.UrlConstants;
import com.android.dazhihui.ui.model.stock.DataContent;
import com.android.dazhihui.ui.model.stock.ZhuBiDataVo;
import com.android.dazhihui.util.Functions;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.WebSocketImpl;
import com.koushikdutta.async.http.callback.HttpConnectCallback;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketManager {
    public static final String TAG;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile WebSocketManager instance;
    /**
     * Static so the static nested DataRequest can send cancel messages on it; null means no open
     * connection, and every send site checks for that first.
     */
    public static WebSocket socket;
    /**
     * connect returns at once while this is false, so listeners and scheduled reconnects do
     * nothing until it is set to true.
     */
    public boolean started = false;
    /**
     * Read again from AppConfig2 on each connect, so a retry always uses the current token.
     */
    public String token = "";
    private String userName = "";
    /**
     * Milliseconds between heartbeat pings (60 s); a pong must arrive within this time or the next
     * PING_WHAT reconnects.
     */
    private final long heartbeatInterval = 60000L;
    /**
     * Liveness flag: set on a successful handshake and on each pong, cleared before each ping and
     * when the socket closes. A PING_WHAT that finds it false calls connect.
     */
    boolean connected = false;
    /**
     * Heartbeat step posted with a delay by handleMessage; it only turns back into a PING_WHAT
     * message, so every ping goes through the same branch of handleMessage.
     */
    public Runnable pingTask = new Runnable() {
        @Override
        public final void run() {
            final Message message = WebSocketManager.this.handler.obtainMessage();
            message.what = WebSocketManager.PING_WHAT;
            WebSocketManager.this.handler.sendMessage(message);
        }
    };
    /**
     * Delay before retrying after a failed handshake, used only while the network is reported
     * available.
     */
    private final long reconnectInterval = 60000L;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * manager, so all callbacks and reconnects run on that thread.
     */
    public MainHandler handler = new MainHandler(this);
    /**
     * The seven placeholders are filled in connect in this order: token, user name, first channel
     * id, platform, app version, device id, latest channel id.
     */
    private String urlFormat = "ws://" + UrlConstants.cloudSocketHost +
            "/ws?token=%s&username=%s&firstchannelid=%s&platform=%s&appversion=%s&deviceid" +
            "=%s&latestchannelid=%s";
    // Cancels every active request and sends it again
    private Runnable cancelStaleTask = new Runnable() {
        @Override
        public final void run() {
            // For each of the five standing requests: cancel() sets the flag and sends
            // /cancel?qid=… if a socket is open, the URL is sent again, then setNotCancel clears
            // the flag so later reconnects still resend it. Requests already marked cancelled are
            // skipped.
            if (WebSocketManager.this.shuangTuRequest != null && !WebSocketManager.this
                    .shuangTuRequest.isCancel()) {
                WebSocketManager.this.shuangTuRequest.cancel();
                if (WebSocketManager.socket != null && WebSocketManager.this.shuangTuRequest !=
                        null) {
                    WebSocketManager.socket.send(WebSocketManager.this.shuangTuRequest.getRequestUrl
                            ());
                }
                WebSocketManager.this.shuangTuRequest.setNotCancel();
            }
            if (WebSocketManager.this.aceRequest != null && !WebSocketManager.this.aceRequest
                    .isCancel()) {
                WebSocketManager.this.aceRequest.cancel();
                if (WebSocketManager.socket != null && WebSocketManager.this.aceRequest != null) {
                    WebSocketManager.socket.send(WebSocketManager.this.aceRequest.getRequestUrl());
                }
                WebSocketManager.this.aceRequest.setNotCancel();
            }
            if (WebSocketManager.this.jiuZhuanRequest != null && !WebSocketManager.this
                    .jiuZhuanRequest.isCancel()) {
                WebSocketManager.this.jiuZhuanRequest.cancel();
                if (WebSocketManager.socket != null && WebSocketManager.this.jiuZhuanRequest !=
                        null) {
                    WebSocketManager.socket.send(WebSocketManager.this.jiuZhuanRequest
                            .getRequestUrl());
                }
                WebSocketManager.this.jiuZhuanRequest.setNotCancel();
            }
            if (WebSocketManager.this.boDuanWangRequest != null && !WebSocketManager.this
                    .boDuanWangRequest.isCancel()) {
                WebSocketManager.this.boDuanWangRequest.cancel();
                if (WebSocketManager.socket != null && WebSocketManager.this.boDuanWangRequest !=
                        null) {
                    WebSocketManager.socket.send(WebSocketManager.this.boDuanWangRequest
                            .getRequestUrl());
                }
                WebSocketManager.this.boDuanWangRequest.setNotCancel();
            }
            if (WebSocketManager.this.gcRequest != null && !WebSocketManager.this.gcRequest
                    .isCancel()) {
                WebSocketManager.this.gcRequest.cancel();
                if (WebSocketManager.socket != null && WebSocketManager.this.gcRequest != null) {
                    WebSocketManager.socket.send(WebSocketManager.this.gcRequest.getRequestUrl());
                }
                WebSocketManager.this.gcRequest.setNotCancel();
            }
        }
    };
    /**
     * One-off (non-subscribe) requests keyed by the integer qid hash placed in their URL; a reply
     * whose Qid parses to the same number finds the request here. Putting a second request with
     * the same key replaces the first.
     */
    private SparseArray<DataRequest> pendingRequests = new SparseArray<>();
    /**
     * Standing subscriptions, at most one per type. connect resends each one not cancelled, and
     * replies are routed to them by fixed qids (TT, ACE, TS, LDS, GC).
     */
    public DataRequest shuangTuRequest;
    public DataRequest aceRequest;
    public DataRequest jiuZhuanRequest;
    public DataRequest boDuanWangRequest;
    public DataRequest gcRequest;
    public SessionManager.LoginListener loginListener;
    public NetworkManager.NetworkListener networkListener;

    static {
        TAG = "b";
        // The same values are assigned again by the field declarations at the end of the class,
        // because static initializers run in textual order.
        PING_WHAT = 100;
        RECONNECT_WHAT = 101;
        AUTH_FAIL_WHAT = 103;
        KICK_WHAT = 104;
    }

    /**
     * Lazy singleton with double-checked locking. The constructor is private, so this is the only
     * way to get a manager.
     */
    public static WebSocketManager getInstance() {
        if (instance == null) {
            synchronized (WebSocketManager.class) {
                if (instance == null) {
                    instance = new WebSocketManager();
                }
            }
        }
        return instance;
    }

    private WebSocketManager() {
    }

    /**
     * Clearing the static socket stops DataRequest.cancel and the setters from sending, and
     * cancelAll drops queued pings and reconnects so no scheduled message reopens the connection.
     * Data messages already queued and a pending cancelStaleTask are not removed.
     */
    public final void disconnect() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        connected = false;
        handler.cancelAll();
    }

    public final void connect() {
        if (!started) {
            return;
        }
        disconnect();
        if (UserManager.getInstance().isLogin()) {
            userName = UserManager.getInstance().getUserName();
        } else {
            userName = "";
        }
        String deviceId = AppConfig2.getInstance().deviceId;
        String channelId = AppConfig2.getInstance().firstChannelId;
        String versionName = AppConfig2.getVersionName();
        String latestChannelId = "" + AppConfig2.getInstance().latestChannelId;
        String platformName = AppConfig2.getInstance().getPlatform();

        token = AppConfig2.getToken();
        String serverUrl = String.format(urlFormat, token, userName, channelId, platformName,
                versionName, deviceId, latestChannelId);
        // The websocket handshake of AsyncHttpClient.websocket, done here so that the answer's
        // status (401: the token was refused) is known.
        final AsyncHttpGet request = new AsyncHttpGet(serverUrl.replace("ws://", "http://"));
        // The same request headers are passed to finishHandshake below, which builds the WebSocket
        // from the upgraded response.
        WebSocketImpl.addWebSocketUpgradeHeaders(request, null);
        AsyncHttpClient.getDefaultInstance().execute(request, new HttpConnectCallback() {
            @Override
            public final void onConnectCompleted(Exception ex, AsyncHttpResponse response) {
                // 0 when there was no response at all, so the 401 check below matches only a real
                // answer from the server.
                int code = response == null ? 0 : response.code();
                // A socket is built only when the request succeeded and returned a response;
                // otherwise it stays null and the failure branch runs.
                WebSocket socket = ex == null && response != null ? WebSocketImpl.finishHandshake(request.getHeaders(), response) : null;
                // A response that did not become a socket is closed here, so its connection is not
                // left open.
                if (socket == null && response != null) {
                    response.close();
                }
                // Closes any socket set since disconnect, for example by an overlapping connect,
                // before this one replaces it.
                if (WebSocketManager.socket != null) {
                    WebSocketManager.socket.close();
                }
                WebSocketManager.socket = socket;
                if (ex == null && WebSocketManager.socket != null) {
                    if (WebSocketManager.socket == null) {
                        return;
                    }
                    // Replays the standing subscriptions in order ShuangTu, ACE, JiuZhuan,
                    // BoDuanWang, GC. Entries in pendingRequests are not sent again.
                    if (shuangTuRequest != null && !shuangTuRequest.isCancel()) {
                        WebSocketManager.socket.send(shuangTuRequest.getRequestUrl());
                    }
                    if (aceRequest != null && !aceRequest.isCancel()) {
                        WebSocketManager.socket.send(aceRequest.getRequestUrl());
                    }
                    if (jiuZhuanRequest != null && !jiuZhuanRequest.isCancel()) {
                        WebSocketManager.socket.send(jiuZhuanRequest.getRequestUrl());
                    }
                    if (boDuanWangRequest != null && !boDuanWangRequest.isCancel()) {
                        WebSocketManager.socket.send(boDuanWangRequest.getRequestUrl());
                    }
                    if (gcRequest != null && !gcRequest.isCancel()) {
                        WebSocketManager.socket.send(gcRequest.getRequestUrl());
                    }
                    // Each pong marks the link alive again, so the next PING_WHAT pings instead of
                    // reconnecting.
                    WebSocketManager.socket.setPongCallback(new WebSocket.PongCallback() {
                        @Override
                        public final void onPongReceived(String pong) {
                            connected = true;
                        }
                    });
                    // After a close the flag is false, so the next heartbeat calls connect.
                    WebSocketManager.socket.setClosedCallback(new CompletedCallback() {
                        @Override
                        public final void onCompleted(Exception error) {
                            connected = false;
                        }
                    });
                    // Runs once for each incoming frame. The frame must be a JSON object with
                    // string Qid and int Err; if either is missing, a JSONException drops the
                    // frame in the outer catch.
                    WebSocketManager.socket.setDataCallback(new DataCallback() {
                        @Override
                        public final void onDataAvailable(DataEmitter webSocket, ByteBufferList rawData) {
                            try {
                                String data = new String(rawData.getAllByteArray(), "UTF-8");
                                Functions.logDebug();
                                JSONObject jsonData = new JSONObject(data);
                                String qid = jsonData.getString("Qid");
                                int error = jsonData.getInt("Err");
                                // On a nonzero Err the Data field holds a JSON string with an int
                                // code. Only code 104 is acted on: it posts KICK_WHAT, which
                                // resends all standing requests one second later.
                                if (error != 0) {
                                    Functions.logDebug();
                                    String errDesc = jsonData.getString("Data");
                                    JSONObject errData = new JSONObject(errDesc);
                                    int code = errData.getInt("code");
                                    if (code == 104) {
                                        handler.sendEmptyMessage(KICK_WHAT);
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(qid)) {
                                        try {
                                            // Parsed again as a whole object; a missing Data
                                            // object throws here and is logged by the catch below.
                                            JSONObject rawDataObj = new JSONObject(data);
                                            JSONObject realtimeData = rawDataObj.getJSONObject
                                                    ("Data");
                                            if (realtimeData != null) {
                                                // ACE replies follow the path
                                                // Data.JsonTbl.data[0][0].data[0], which is [code,
                                                // {data: rows}]. A missing level past the first
                                                // checks throws a NullPointerException, which the
                                                // catch below logs.
                                                if (qid.equals(RequestType.ACE.name())) {
                                                    JSONObject jsonTbl = realtimeData.optJSONObject
                                                            ("JsonTbl");
                                                    // A reply without JsonTbl is dropped without a
                                                    // callback.
                                                    if (jsonTbl == null) {
                                                        return;
                                                    }
                                                    JSONArray tableArr = jsonTbl.optJSONArray
                                                            ("data");
                                                    if (tableArr != null && tableArr.length() > 0) {
                                                        JSONArray table = tableArr.optJSONArray(0)
                                                                .optJSONObject(0).optJSONArray
                                                                ("data");
                                                        if (table != null && table.length() > 0) {
                                                            JSONArray stocks = table
                                                                    .optJSONArray(0);
                                                            // Example: ["ABC", {"data": [[930, 10.5, 2.0]]}]
                                                            // gives code "ABC" and one row.
                                                            String stockCode = stocks.optString(0);
                                                            JSONArray precData = table
                                                                    .optJSONArray(0)
                                                                    .optJSONObject(1).optJSONArray
                                                                            ("data");
                                                            ZhuBiDataVo zhuBiDataVo = new
                                                                    ZhuBiDataVo();
                                                            zhuBiDataVo.mCode = stockCode;
                                                            if (precData != null && precData
                                                                    .length() > 0) {
                                                                // One row of four doubles per entry. Column 0 is
                                                                // read as an int, and a three-entry row leaves
                                                                // column 3 at 0.0, so [930, 10.5, 2.0] becomes
                                                                // {930.0, 10.5, 2.0, 0.0}. A row shorter than three
                                                                // entries throws and drops the whole frame.
                                                                double[][] mData = new double
                                                                        [precData.length()][4];
                                                                for (int i = 0; i < precData
                                                                        .length(); i++) {
                                                                    JSONArray itemArr = precData
                                                                            .optJSONArray(i);
                                                                    mData[i][0] = itemArr.getInt
                                                                            (0);
                                                                    mData[i][1] = itemArr
                                                                            .getDouble(1);
                                                                    mData[i][2] = itemArr
                                                                            .getDouble(2);
                                                                    if (itemArr.length() > 3) {
                                                                        mData[i][3] = itemArr
                                                                                .getDouble(3);
                                                                    }
                                                                }
                                                                zhuBiDataVo.mData = mData;
                                                                // Wrapped in a one-element list and posted as
                                                                // message 109, which handleMessage passes to
                                                                // aceRequest.
                                                                ArrayList<ZhuBiDataVo> retList =
                                                                        new ArrayList<>();
                                                                retList.add(zhuBiDataVo);
                                                                Message realtimeMsg =
                                                                        handler.obtainMessage();
                                                                realtimeMsg.what = 109;
                                                                realtimeMsg.obj = retList;
                                                                handler.sendMessage(realtimeMsg);
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // All other qids carry Data.RepDataZhiBiaoShuChu,
                                                    // which Gson maps to DataContent objects through the
                                                    // DataContentListType token. If it is missing, the
                                                    // frame is dropped with a logged exception; if it is
                                                    // empty, no message is sent.
                                                    JSONArray dataArr = realtimeData.getJSONArray
                                                            ("RepDataZhiBiaoShuChu");
                                                    ArrayList<DataContent> retList = null;
                                                    if (dataArr != null && dataArr.length() > 0) {
                                                        retList = new com.google.gson.Gson().fromJson(
                                                                dataArr.toString(),
                                                                new DataContentListType(
                                                                        WebSocketManager.this)
                                                                        .getType());
                                                    }
                                                    if (retList != null && retList.size() > 0) {
                                                        Message realtimeMsg = handler
                                                                .obtainMessage();
                                                        // Fixed qids pick the standing request: TT goes to
                                                        // 105 (ShuangTu), TS to 106 (JiuZhuan), LDS to 108
                                                        // (BoDuanWang) and GC to 110.
                                                        if (qid.equals("TT")) {
                                                            realtimeMsg.what = 105;
                                                        } else if (qid.equals("TS")) {
                                                            realtimeMsg.what = 106;
                                                        } else if (qid.equals("LDS")) {
                                                            realtimeMsg.what = 108;
                                                        } else if (qid.equals(RequestType.GC
                                                                .name())) {
                                                            realtimeMsg.what = 110;
                                                        } else {
                                                            // one-off request, qid is its hash
                                                            realtimeMsg.what = 107;
                                                            // A Qid that is not a decimal number throws
                                                            // NumberFormatException here and is logged; negative
                                                            // hashes such as "-12345" parse back correctly.
                                                            realtimeMsg.arg1 = Integer.parseInt
                                                                    (qid);
                                                        }
                                                        realtimeMsg.obj = retList;
                                                        handler.sendMessage(realtimeMsg);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                        }
                                    }
                                }
                            } catch (UnsupportedEncodingException unsupportedEx) {
                                // malformed message is ignored
                            } catch (JSONException jsonEx) {
                                // malformed message is ignored
                            }
                        }
                    });
                    // Set before the first ping so the immediate PING_WHAT sends a ping and starts
                    // the 60 s heartbeat chain instead of reconnecting at once.
                    connected = true;
                    handler.sendMessage(handler.obtainMessage(PING_WHAT));
                } else {
                    // A 401 status picks AUTH_FAIL_WHAT, anything else RECONNECT_WHAT.
                    // handleMessage treats both the same way, by calling connect again, which also
                    // reads a fresh token.
                    int errWhat = RECONNECT_WHAT;
                    if (ex != null) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
                    } else {
                        Functions.logDebug();
                    }
                    if (code == 401) {
                        errWhat = AUTH_FAIL_WHAT;
                    }
                    // Clears earlier scheduled messages so only one retry is pending.
                    handler.cancelAll();
                    // With no network, no retry is scheduled; NetworkStateListener calls connect
                    // again when the network comes back.
                    if (NetworkManager.getInstance().networkAvailable) {
                        handler.sendEmptyMessageDelayed(errWhat, reconnectInterval);
                    }
                }
            }
        });
    }

    /**
     * A subscribe request replaces the standing one. The old one is cancelled first, so its
     * /cancel?qid=TS goes out before the new subscription with the same qid. A one-off request is
     * stored under getIntQid, the same number its URL carries as qid. It is sent only when a
     * socket is open; otherwise only a subscription is picked up by the next connect.
     */
    public final void setJiuZhuanRequest(DataRequest dataRequest) {
        if (dataRequest != null) {
            if (dataRequest.isSubscribe()) {
                if (jiuZhuanRequest != null && !jiuZhuanRequest.isCancel()) {
                    jiuZhuanRequest.cancel();
                }
                jiuZhuanRequest = dataRequest;
            } else {
                pendingRequests.put(dataRequest.getIntQid(), dataRequest);
            }
            String requestUrl = dataRequest.getRequestUrl();
            if (socket != null && dataRequest.getType() == RequestType.JiuZhuan && requestUrl !=
                    null) {
                Functions.logDebug();
                socket.send(requestUrl);
            }
            dataRequest.setNotCancel();
        }
    }

    /**
     * Same flow as setJiuZhuanRequest, with the LDS qid for subscriptions and getBoDuanWangIntQid
     * as the pending key.
     */
    public final void setBoDuanWangRequest(DataRequest dataRequest) {
        if (dataRequest != null) {
            if (dataRequest.isSubscribe()) {
                if (boDuanWangRequest != null && !boDuanWangRequest.isCancel()) {
                    boDuanWangRequest.cancel();
                }
                boDuanWangRequest = dataRequest;
            } else {
                pendingRequests.put(dataRequest.getBoDuanWangIntQid(), dataRequest);
            }
            String requestUrl = dataRequest.getRequestUrl();
            if (socket != null && dataRequest.getType() == RequestType.BoDuanWang && requestUrl !=
                    null) {
                Functions.logDebug();
                socket.send(requestUrl);
            }
            dataRequest.setNotCancel();
        }
    }

    /**
     * Same flow as setJiuZhuanRequest, with the GC qid for subscriptions and getGCIntQid as the
     * pending key.
     */
    public final void setGCRequest(DataRequest dataRequest) {
        if (dataRequest != null) {
            if (dataRequest.isSubscribe()) {
                if (gcRequest != null && !gcRequest.isCancel()) {
                    gcRequest.cancel();
                }
                gcRequest = dataRequest;
            } else {
                pendingRequests.put(dataRequest.getGCIntQid(), dataRequest);
            }
            String requestUrl = dataRequest.getRequestUrl();
            if (socket != null && dataRequest.getType() == RequestType.GC && requestUrl != null) {
                Functions.logDebug();
                socket.send(requestUrl);
            }
            dataRequest.setNotCancel();
        }
    }

    /**
     * Unlike the indicator setters, this cancels the previous request even if it is already
     * cancelled, ignores isSubscribe and never uses pendingRequests. Passing null clears the slot.
     * With no socket the request is stored with its cancel flag unchanged, so a request marked
     * cancelled will not be replayed by connect.
     */
    public final void setShuangTuRequest(DataRequest request) {
        if (shuangTuRequest != null) {
            shuangTuRequest.cancel();
        }
        if (request != null && socket != null && request.getType() == RequestType.ShuangTu) {
            String requestUrl = request.getRequestUrl();
            if (requestUrl != null) {
                Functions.logDebug();
                socket.send(requestUrl);
            }
            request.setNotCancel();
        }
        shuangTuRequest = request;
    }

    /**
     * Same flow as setShuangTuRequest, for the ACE slot.
     */
    public final void setAceRequest(DataRequest request) {
        if (aceRequest != null) {
            aceRequest.cancel();
        }
        if (request != null && socket != null && request.getType() == RequestType.ACE) {
            String requestUrl = request.getRequestUrl();
            if (requestUrl != null) {
                Functions.logDebug();
                socket.send(requestUrl);
            }
            request.setNotCancel();
        }
        aceRequest = request;
    }

    public static int PING_WHAT = 100;

    public static int RECONNECT_WHAT = 101;

    public static int AUTH_FAIL_WHAT = 103;

    public static int KICK_WHAT = 104;

    /**
     * Each type selects a URL template in getRequestUrl and a qid in getQid; the qid in turn
     * selects the reply branch in the data callback.
     */
    public static enum RequestType {
        JiuZhuan,
        ShuangTu,
        BoDuanWang,
        ACE,
        GC
    }

    /**
     * Receives the parsed list (DataContent, or ZhuBiDataVo for ACE) on the handler's thread.
     */
    public static interface Callback {
        public void onCallBack(Object data);
    }

    /**
     * value is written into the split= parameter of the indicator URLs.
     */
    public static enum SplitMode {
        NONE(0),
        BEFORE(1),
        AFTER(2);
        int value;

        private SplitMode(int value) {
            this.value = value;
        }
    }

    /**
     * label is written into the period= parameter; DAY is used when none is given.
     */
    public enum Period {
        MIN_1("1min"),
        MIN_5("5min"),
        MIN_15("15min"),
        MIN_30("30min"),
        MIN_60("60min"),
        DAY("1day"),
        WEEK("week"),
        MONTH("month"),
        SEASON("season"),
        HALF_YEAR("halfyear"),
        YEAR("year");
        String label;

        private Period(String label) {
            this.label = label;
        }
    }

    /**
     * One indicator or tick query. Subclasses supply onCallBack. The same object is both the
     * request description and the receiver of its replies.
     */
    public static abstract class DataRequest implements Callback {
        /**
         * Each template has a variant ending in sub=1 for subscriptions. ShuangTu and ACE take no
         * period, count or split.
         */
        private static final String url_jz = "/indicator/calc?obj=%s&name=TS&period=%s&start=%d" +
                "&count=%d&split=%d&qid=%s";
        private static final String url_bdw = "/indicator/calc?obj=%s&name=LDS&period=%s" +
                "&start=%d&count=%d&split=%d&qid=%s";
        private static final String url_gc = "/indicator/calc?obj=%s&name=GC&period=%s&start=%d" +
                "&count=%d&split=%d&qid=%s";
        private static final String url_ace = "/zhubi/min?obj=%s&field=%s&bigorder=20&start=%d" +
                "&qid=%s";
        private static final String url_st = "/indicator/calc?obj=%s&name=TT&period=min" +
                "&start=%d" +
                "&submod=2&qid=%s";
        private static final String url_jz_sub = "/indicator/calc?obj=%s&name=TS&period=%s&start" +
                "=%d" +
                "&count=%d&split=%d&sub=1&qid=%s";
        private static final String url_bdw_sub = "/indicator/calc?obj=%s&name=LDS&period=%s" +
                "&start=%d&count=%d&split=%d&sub=1&qid=%s";
        private static final String url_gc_sub = "/indicator/calc?obj=%s&name=GC&period=%s&start=" +
                "%d&count=%d&split=%d&sub=1&qid=%s";
        private static final String url_ace_sub = "/zhubi/min?obj=%s&field=%s&bigorder=20&sub=1" +
                "&start=%d&qid=%s";
        private static final String url_st_sub = "/indicator/calc?obj=%s&name=TT&period=min" +
                "&start=%d" +
                "&submod=2&sub=1&qid=%s";
        private String stockCode;
        private int start;
        private boolean subscribe;
        private Period period;
        private RequestType type;
        private SplitMode split;
        /**
         * Set by cancel and cleared by setNotCancel; connect and cancelStaleTask skip requests
         * whose flag is set.
         */
        private boolean cancel = false;
        private int count;

        public int getStart() {
            return start;
        }

        public SplitMode getSplit() {
            return split;
        }

        public Period getPeriod() {
            return period;
        }

        public int getCount() {
            return count;
        }

        public boolean isSubscribe() {
            return subscribe;
        }

        /**
         * Null period, type and split fall back to DAY, JiuZhuan and NONE. A count of 0 is
         * replaced by 150 only when the URL is built.
         */
        public DataRequest(String stockCode, int start, boolean subscribe, Period period,
                           RequestType type, SplitMode split, int count) {
            this.stockCode = stockCode;
            this.start = start;
            this.subscribe = subscribe;
            this.period = period;
            this.type = type;
            this.split = split;
            if (period == null) {
                this.period = Period.DAY;
            }
            if (type == null) {
                this.type = RequestType.JiuZhuan;
            }
            if (split == null) {
                this.split = SplitMode.NONE;
            }
            this.count = count;
        }

        /**
         * Uses the defaults: DAY period, NONE split and count 0, which becomes 150.
         */
        public DataRequest(String stockCode, int start, boolean subscribe, RequestType type) {
            this(stockCode, start, subscribe, null, type, null, 0);
        }

        /**
         * An empty stock code returns null, and the setters then send nothing. Example: JiuZhuan,
         * code "ABC", DAY, start 0, count 0, NONE, subscribe gives
         * /indicator/calc?obj=ABC&name=TS&period=1day&start=0&count=150&split=0&sub=1&qid=TS.
         */
        String getRequestUrl(String stockCode, int start, boolean subscribe) {
            if (TextUtils.isEmpty(stockCode)) {
                return null;
            }
            final int MAX_CNT = 150; // count used when none is given
            if (this.type == RequestType.JiuZhuan) {
                return String.format(Locale.getDefault(), subscribe ? url_jz_sub : url_jz,
                        stockCode, period.label, start, count != 0 ? count :
                                MAX_CNT, split.value, getQid());
            } else if (this.type == RequestType.ShuangTu) {
                return String.format(Locale.getDefault(), subscribe ? url_st_sub : url_st,
                        stockCode, start, getQid());
            } else if (this.type == RequestType.BoDuanWang) {
                return String.format(Locale.getDefault(), subscribe ? url_bdw_sub : url_bdw,
                        stockCode, period.label, start, count != 0 ? count :
                                MAX_CNT, split.value, getQid());
            } else if (this.type == RequestType.GC) {
                return String.format(Locale.getDefault(), subscribe ? url_gc_sub : url_gc,
                        stockCode, period.label, start, count != 0 ? count :
                                MAX_CNT, split.value, getQid());
            } else if (this.type == RequestType.ACE) {
                // The ACE field list depends on the stock code, as decided by
                // Functions.usesBigOrderRatioFields.
                String key = Functions.usesBigOrderRatioFields(stockCode) ? "WeiTuoMaiRuDaDanBiLi," +
                        "WeiTuoMaiChuDaDanBiLi,ZongChengJiaoE" :
                        "DaDanMaiRuE," + "DaDanMaiChuE";
                return String.format(Locale.getDefault(), subscribe ? url_ace_sub : url_ace,
                        stockCode, key, start, getQid());
            }
            return null;
        }

        String getRequestUrl() {
            return getRequestUrl(stockCode,
                    start, subscribe);
        }

        RequestType getType() {
            return type;
        }

        /**
         * Subscriptions use fixed names that the data callback matches. One-off indicator requests
         * use the decimal hash, so their replies take the numeric branch (107). ShuangTu and ACE
         * always get TT and ACE, whether they subscribe or not.
         */
        String getQid() {
            String qid = null;
            if (this.type == RequestType.JiuZhuan) {
                if (subscribe) {
                    qid = "TS";
                } else {
                    qid = String.valueOf(getIntQid());
                }
            } else if (this.type == RequestType.BoDuanWang) {
                if (subscribe) {
                    qid = "LDS";
                } else {
                    qid = String.valueOf(getBoDuanWangIntQid());
                }
            } else if (this.type == RequestType.GC) {
                if (subscribe) {
                    qid = RequestType.GC.name();
                } else {
                    qid = String.valueOf(getGCIntQid());
                }
            } else if (this.type == RequestType.ShuangTu) {
                qid = "TT";
            } else if (this.type == RequestType.ACE) {
                qid = RequestType.ACE.name();
            }
            return qid;
        }

        /**
         * count is fixed at 150 whatever the count field holds, so two one-off requests that
         * differ only in count get the same key, and the later one replaces the earlier in
         * pendingRequests. The hash may be negative.
         */
        int getGCIntQid() {  //hash of url_gc without the qid
            String intQidRequest = String.format(Locale.getDefault(), "/indicator/calc?obj=%s" +
                            "&name=GC&period=%s&start=%d&count=%d&split=%d",
                    stockCode, period.label, start, 150, split.value);
            return intQidRequest.hashCode();
        }

        int getBoDuanWangIntQid() {  //hash of url_bdw without the qid
            String intQidRequest = String.format(Locale.getDefault(), "/indicator/calc?obj=%s" +
                            "&name=LDS&period=%s&start=%d&count=%d&split=%d",
                    stockCode, period.label, start, 150, split.value);
            return intQidRequest.hashCode();
        }

        int getIntQid() {  //hash of url_jz without the qid
            String intQidRequest = String.format(Locale.getDefault(), "/indicator/calc?obj=%s" +
                            "&name=TS&period=%s&start=%d&count=%d&split=%d",
                    stockCode, period.label, start, 150, split.value);
            return intQidRequest.hashCode();
        }

        /**
         * The flag is set even with no socket, so the next connect will not replay this request.
         * Example: a subscribed JiuZhuan request sends /cancel?qid=TS.
         */
        public void cancel() {
            cancel = true;
            if (socket != null) {
                String cancelRequest = "/cancel?qid=" + getQid();
                Functions.logDebug();
                socket.send(cancelRequest);
            }
        }

        public void setNotCancel() {
            cancel = false;
        }

        public boolean isCancel() {
            return cancel;
        }

        /**
         * Compares code, start, subscribe, period, type and split; count and the cancel flag are
         * ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DataRequest that = (DataRequest) o;

            if (start != that.start) return false;
            if (subscribe != that.subscribe) return false;
            if (stockCode != null ? !stockCode.equals(that.stockCode) : that.stockCode != null)
                return false;
            if (period != that.period) return false;
            if (type != that.type) return false;
            return split == that.split;
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals, so equal requests always get equal hashes.
            int result = stockCode != null ? stockCode.hashCode() : 0;
            result = 31 * result + start;
            result = 31 * result + (subscribe ? 1 : 0);
            result = 31 * result + (period != null ? period.hashCode() : 0);
            result = 31 * result + (type != null ? type.hashCode() : 0);
            result = 31 * result + (split != null ? split.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "DataCallBack{" +
                    "stockCode='" + stockCode + '\'' +
                    ", start=" + start +
                    ", subscribe=" + subscribe +
                    ", period=" + period +
                    ", type=" + type +
                    ", split=" + split +
                    ", cancel=" + cancel +
                    '}';
        }
    }

    /**
     * Holds the manager weakly, so queued messages do not keep it reachable by themselves.
     */
    public static final class MainHandler extends Handler {
        WeakReference<WebSocketManager> ownerRef;

        MainHandler(WebSocketManager manager) {
            this.ownerRef = new WeakReference<>(manager);
        }

        /**
         * Removes the heartbeat and the four control messages. Data messages 105–110 and
         * cancelStaleTask stay queued.
         */
        public final void cancelAll() {
            WebSocketManager manager = ownerRef.get();
            if (manager != null) {
                removeCallbacks(manager.pingTask);
            }
            removeMessages(PING_WHAT);
            removeMessages(RECONNECT_WHAT);
            removeMessages(AUTH_FAIL_WHAT);
            removeMessages(KICK_WHAT);
        }

        @Override
        public final void handleMessage(Message message) {
            WebSocketManager webSocketManager = ownerRef.get();
            if (webSocketManager == null) { //WebSocketManager instance is gone
                return;
            }
            // Removing pingTask first keeps a single heartbeat chain even when pings come from
            // both connect and the delayed task.
            if (message.what == PING_WHAT) {
                webSocketManager.handler.removeCallbacks(webSocketManager.pingTask);
                // True means a pong, or a fresh connect, came since the last ping. The flag is
                // cleared and a new ping sent; if the socket is already null, nothing is
                // rescheduled and the chain stops.
                if (webSocketManager.connected) {
                    new StringBuilder("ping --------->").append(webSocketManager.hashCode());
                    Functions.logDebug();
                    webSocketManager.connected = false;
                    if (socket != null) {
                        socket.ping("");
                        webSocketManager.handler.postDelayed(webSocketManager.pingTask,
                                webSocketManager.heartbeatInterval);
                    }
                } else {
                    webSocketManager.connect();
                }
            } else if (message.what == RECONNECT_WHAT) {
                webSocketManager.connect();
            } else if (message.what == AUTH_FAIL_WHAT) {
                webSocketManager.connect();
            } else if (message.what == KICK_WHAT) {
                // Removing before posting makes a burst of kicks run cancelStaleTask only once,
                // one second after the last one.
                webSocketManager.handler.removeCallbacks(webSocketManager.cancelStaleTask);
                webSocketManager.handler.postDelayed(webSocketManager.cancelStaleTask, 1000L);
            } else if (message.what == 105) {
                if (webSocketManager.shuangTuRequest != null) {
                    webSocketManager.shuangTuRequest.onCallBack(message.obj);
                }
            } else if (message.what == 109) {
                if (webSocketManager.aceRequest != null) {
                    webSocketManager.aceRequest.onCallBack(message.obj);
                }
            } else if (message.what == 106) {
                if (webSocketManager.jiuZhuanRequest != null) {
                    webSocketManager.jiuZhuanRequest.onCallBack(message.obj);
                }
            } else if (message.what == 108) {
                if (webSocketManager.boDuanWangRequest != null) {
                    webSocketManager.boDuanWangRequest.onCallBack(message.obj);
                }
            } else if (message.what == 110) {
                if (webSocketManager.gcRequest != null) {
                    webSocketManager.gcRequest.onCallBack(message.obj);
                }
            } else if (message.what == 107) {
                // The entry is removed even when no request matched, so each one-off request gets
                // at most one callback.
                DataRequest request = webSocketManager.pendingRequests.get(message.arg1);
                if (request != null) {
                    request.onCallBack((ArrayList<DataContent>) message.obj);
                }
                // remove pending request
                webSocketManager.pendingRequests.remove(message.arg1);
            }
        }
    }
}
