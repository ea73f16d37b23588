package com.android.dazhihui.cache.request;

import android.text.TextUtils;

import com.android.dazhihui.callback.BaseRequestHandler;
import com.android.dazhihui.callback.CompleteCallback;
import com.android.dazhihui.callback.LifecycleCallback;
import com.android.dazhihui.callback.ResponseCallback;
import com.android.dazhihui.callback.ResultCallback;
import com.android.dazhihui.callback.ValueCallback2;
import com.android.dazhihui.request.ResponseResult;
import com.android.dazhihui.request.Transformer;
import com.android.dazhihui.request.binding.BeanBinder;
import com.android.dazhihui.request.binding.BindingResult;
import com.android.dazhihui.view.ViewCallback;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.thread.ExecutorHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 类的描述：通用交易请求处理器，解析结果后通过回调返回，并附带源数据 <br>
 */
public final class CachedRequest extends BaseRequestHandler implements LifecycleCallback, AccountLoginManager.LoginListener {

    private CachedRequest() {
    }

    private Class entityClass;
    private String requestTag2;
    private HashMap<String, String> params;
    private StringBuffer signBuffer;
    private boolean showMsgOnError;

    private byte[] requestData;
    private TradeRequest2 networkRequest;

    private TradeRequest2 request = null;
    private Transformer parser = null;
    private boolean useDirect = false;

    @Override
    public final void execute() {
        if (!TradeSession.isActive() || requestCount <= 0
                || ((converters == null || converters.isEmpty()) && entityClass == null)) {
            finish();
        } else {
            TradeResult tradeResult;
            if (useDirect) {
                tradeResult = new TradeResult(String.valueOf(requestCount));
            } else {
                tradeResult = TradeSession.newResult(String.valueOf(requestCount));
            }
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    tradeResult.put(entry.getKey(), Functions.nonNull(entry.getValue()));
                }
            }
            if (!TextUtils.isEmpty(requestTag2)) {
                tradeResult.tag = requestTag2;
            }
            if (!TextUtils.isEmpty(signBuffer)) {
                tradeResult.signature = signBuffer.toString();
                request = new TradeRequest2(new Packet2[] { new Packet2(tradeResult.encodeWithSignature()) });
            } else {
                request = new TradeRequest2(new Packet2[] { new Packet2(tradeResult.encodeBody()) });
            }
            request.requestTag = requestTag;
            registRequestListener(request);
            if (request instanceof TradeRequest2) {
                TradeRequest2 tr = request;
                byte[] payload = tr.packets[0].payload;
                String tText = DataBuffer.decodeBytes(payload);
                int start = tText.indexOf("21004=");
                // A request without the client field (21004) belongs to no trade account.
                String clientId = start < 0 ? null : tText.substring(start + 6, tText.indexOf("\u0001", start));
                // 判断是否正在登录，暂停请求，登录完成后继续发送
                boolean paused = AccountLoginManager.getInstance().state != 5
                        && (NetworkManager.getInstance().pauseRequest && TradeSession.isActive());
                // 标记要重试的请求；登录中被暂停的请求也要在登录完成后重发
                if (TradeSession.isActive() && request instanceof TradeRequest2 && (TradeSession.isTradeAccount(clientId) || paused)) {
                    AccountLoginManager.getInstance().listener = this;
                    this.networkRequest = tr;
                    requestData = tr.packets[0].payload;
                }
                if (paused) {
                    removeRequest(request);
                    AccountLoginManager.getInstance().login();
                    return;
                }
            }
            sendRequest(request);
            if (showLoading && loadingView != null) {
                loadingView.showLoading();
            }
        }
    }

    @Override
    public final void onLoginDone() {
        if (networkRequest != null && requestData != null) {
            Packet2 p = new Packet2(requestData);
            networkRequest.packets = new Packet2[] { p };
            registRequestListener(networkRequest);
            sendRequest(networkRequest);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void handleResponse(final RequestHandle handle, Response response) {
        if (detached) {
            return;
        }
        if (response == null) {
            finish();
        } else {
            TradeResponse2 resp2 = (TradeResponse2) response;
            Packet2 packet = resp2.packet;
            if (Packet2.checkConnected(packet, AppContext.getInstance().getContext())) {
                TradeResult tradeResult = TradeResult.parse(packet.payload);
                String rawData = DataBuffer.decodeBytes(packet.payload);
                if (rawData != null) {
                    tradeResult.rawData = rawData;
                }
                if (!tradeResult.isSuccess()) {
                    if (loadingView != null) {
                        if (retryEnabled) {
                            loadingView.displayDialog(tradeResult.getMessage("21009"));
                        } else if (showMsgOnError) {
                            loadingView.showMsg(tradeResult.getMessage("21009"));
                        }
                    }
                    if (responseCallback != null) {
                        responseCallback.onResponse(new ResponseResult(3, tradeResult, handle.getData()));
                    }
                } else {
                    if (tradeResult.getCount() > 0) {
                        if (converters != null && !converters.isEmpty()) {
                            parser = converters.get(0);
                        } else {
                            parser = new BeanBinder<>(entityClass);
                        }
                        final Transformer localParser = parser;
                        final ValueCallback2 localValueCallback = valueCallback;
                        final ResponseCallback localResponseCallback = responseCallback;
                        ExecutorHolder.getInstance().workerExecutor.execute(() -> {
                            BindingResult bindingResult;
                            try {
                                // 请求的数据解析
                                bindingResult = (BindingResult) localParser.transform(tradeResult);
                            } catch (Exception e) {
                                if (localResponseCallback != null) {
                                    localResponseCallback.onResponse(new ResponseResult(5, tradeResult, handle.getData()));
                                }
                                return;
                            }
                            // 通过回调执行器返回结果
                            if (bindingResult != null) {
                                bindingResult.setExtraData(handle.getData());
                                bindingResult.setDataHolder(tradeResult);
                                if (localValueCallback != null) {
                                    ExecutorHolder.getInstance().callbackExecutor
                                            .execute(() -> localValueCallback.onValue(bindingResult));
                                }
                            }
                        });
                    } else {
                        if (responseCallback != null) {
                            responseCallback.onResponse(new ResponseResult(4, tradeResult, handle.getData()));
                        }
                    }
                }
            }
            finish();
        }
    }


    public static final class Builder<R> implements LifecycleCallback {
        public ViewCallback view;
        public boolean showDialog;
        public boolean showLoadingFlag;
        public boolean dialogMode;
        public boolean showMsgFlag;
        public Object extra;
        CompleteCallback callback;
        ResponseCallback handler;
        ResultCallback responseHandler;
        ArrayList<Transformer> cachedEntries;
        public int requestType;
        public ValueCallback2<R> entityParser;
        public HashMap<String, String> params;
        public Class entityClass;
        StringBuffer sessionBuffer;
        String requestTag;
        boolean simpleMode = false;

        private CachedRequest request;

        public final Builder<R> addParam(String key, String value) {
            ensureParams();
            params.put(key, value);
            return this;
        }

        public final Builder<R> applyOptions(RequestOptions options) {
            ensureParams();
            options.apply(this);
            return this;
        }

        public final Builder<R> addParams(HashMap<String, String> params) {
            ensureParams();
            this.params.putAll(params);
            return this;
        }

        public final Builder<R> setParams(HashMap<String, String> params) {
            ensureParams();
            this.params.clear();
            this.params.putAll(params);
            return this;
        }

        public final Builder<R> addIntParam(String key, int value) {
            ensureParams();
            params.put(key, String.valueOf(value));
            return this;
        }

        private void ensureParams() {
            if (params == null) {
                params = new HashMap<>();
            }
        }

        public final Builder<R> start() {
            if (request != null) {
                request.onStart();
                request = null;
            }
            request = new CachedRequest();
            request.applyBuilder(this);
            request.execute();
            return this;
        }

        @Override
        public final void onStart() {
            if (request != null) {
                request.onStart();
                request = null;
            }
            view = null;
            callback = null;
            handler = null;
            responseHandler = null;
            extra = null;
            cachedEntries = null;
            entityParser = null;
            params = null;
            entityClass = null;
            sessionBuffer = null;
            requestTag = null;
        }

        @Override
        public final void onStop() {
            if (request != null) {
                request.onStop();
            }
        }

        public final Builder<R> setup(ValueCallback2<R> entityParser, ResponseCallback responseCallback) {
            this.entityParser = entityParser;
            this.handler = responseCallback;
            return this;
        }

        public final Builder<R> setupWithHandler(ValueCallback2<R> entityParser, ResponseCallback responseCallback,
                                                 ResultCallback handle, CompleteCallback finishCallback) {
            this.entityParser = entityParser;
            this.handler = responseCallback;
            this.responseHandler = handle;
            this.callback = finishCallback;
            return this;
        }

    }

    protected final void applyBuilder(Builder builder) {
        loadingView = builder.view;
        showLoading = builder.showDialog;
        showMessage = builder.showLoadingFlag;
        retryEnabled = builder.dialogMode;
        finishCallback = builder.callback;
        responseCallback = builder.handler;
        resultCallback = builder.responseHandler;
        requestTag = builder.extra;
        converters = builder.cachedEntries;
        requestCount = builder.requestType;
        valueCallback = builder.entityParser;
        params = builder.params;
        entityClass = builder.entityClass;
        showMsgOnError = builder.showMsgFlag;
        signBuffer = builder.sessionBuffer;
        useDirect = builder.simpleMode;
        requestTag2 = builder.requestTag;
    }

    @Override
    public final void onStart() {
        detached = true;
        loadingView = null;
        finishCallback = null;
        responseCallback = null;
        resultCallback = null;
        requestTag = null;
        converters = null;
        valueCallback = null;

        params = null;
        requestData = null;
        networkRequest = null;
        entityClass = null;
        signBuffer = null;
        requestTag2 = null;

        parser = null;
        request = null;

        if (AccountLoginManager.getInstance().isListener(this)) {
            AccountLoginManager.getInstance().listener = null;
        }
    }

    @Override
    public final void onStop() {
        if (AccountLoginManager.getInstance().isListener(this)) {
            AccountLoginManager.getInstance().listener = null;
        }
    }

    public static <R> Builder<R> newBuilder() {
        Builder<R> builder = new Builder<>();
        builder.showDialog = true;
        builder.showLoadingFlag = true;
        builder.dialogMode = true;
        return builder;
    }


}
