/*
 * Base for request handlers that send RequestHandle objects through an embedded RequestAdapter and
 * react to how they end. The IRequestAdapterListener methods forward to that adapter. Its
 * callbacks come back to this handler's handleResponse, netException and handleTimeout unless
 * detached is set. On a network error or a timeout, the handler shows an optional message on
 * loadingView, reports a ResponseResult to resultCallback, then calls finish, which hides loading
 * and notifies finishCallback. execute is left to subclasses.
 */
package com.android.dazhihui.callback;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.request.ResponseResult;
import com.android.dazhihui.request.Transformer;
import com.android.dazhihui.view.ViewCallback;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;

import java.util.ArrayList;

/**
 * request handler，封装requestadapter细节
 */

public abstract class BaseRequestHandler implements ResponseListener, IRequestAdapterListener {
    protected ArrayList<Transformer> converters;
    protected ViewCallback loadingView;
    protected int requestCount;
    protected boolean showLoading;
    protected boolean showMessage;
    protected boolean retryEnabled;
    protected Object requestTag;
    protected ResponseCallback responseCallback;
    protected ResultCallback resultCallback;
    protected ValueCallback2 valueCallback;
    protected CompleteCallback finishCallback;
    /**
     * Once true, the adapter callbacks below drop every response, error and timeout, so nothing
     * late reaches loadingView or the callbacks.
     */
    protected boolean detached = false;

    /**
     * Its three callbacks are final and check detached before forwarding to the handler method of
     * the same role.
     */
    protected RequestAdapter requestAdapter = new RequestAdapter() {
        @Override
        public final void handleResponseEx(RequestHandle r, Response response) {
            if (!detached) {
                BaseRequestHandler.this.handleResponse(r, response);
            }
        }

        @Override
        public final void netExceptionEx(RequestHandle r, Exception exception) {
            if (!detached) {
                BaseRequestHandler.this.netException(r, exception);
            }

        }

        @Override
        public final void handleTimeoutEx(RequestHandle r) {
            if (!detached) {
                BaseRequestHandler.this.handleTimeout(r);
            }
        }
    };

    public abstract void execute();

    // ResponseListener implementation

    @Override
    public void netException(RequestHandle r, Exception e) {
        // The message needs both showMessage and a view, but the result callback and finish run
        // either way.
        if (showMessage && loadingView != null) {
            loadingView.showMsg(R.string.request_data_exception);
        }
        // The exception constructor gives resultCode 1 and keeps r.getData() as extra data.
        if(resultCallback != null)
            resultCallback.onResult(new ResponseResult(e, r.getData()));
        finish();
    }

    @Override
    public void handleTimeout(RequestHandle r) {
        if (showMessage && loadingView != null) {
            loadingView.showMsg(R.string.request_data_timeout);
        }
        // Timeout results carry resultCode 2, the request data, and no exception.
        if(resultCallback != null)
            resultCallback.onResult(new ResponseResult(r.getData()));
        finish();
    }

    /**
     * Shared last step of both failure paths; loading is hidden only when showLoading was set and
     * a view exists.
     */
    protected final void finish() {
        if (showLoading && loadingView != null) {
            loadingView.hideLoading();
        }

        if (finishCallback != null) {
            finishCallback.onComplete();
        }
    }

    // IRequestAdapterListener implementation
    @Override
    public void registRequestListener(RequestHandle r) {
        // These methods only forward to requestAdapter, so registering, sending, removing and
        // auto-refresh all run through the adapter whose callbacks check detached.
        requestAdapter.registRequestListener(r);
    }

    @Override
    public void sendRequest(RequestHandle r) {
        requestAdapter.sendRequest(r);
    }

    @Override
    public void removeRequest(RequestHandle r) {
        requestAdapter.removeRequest(r);
    }

    @Override
    public void setAutoRequest(RequestHandle r) {
        requestAdapter.setAutoRequest(r);
    }

    @Override
    public void setAutoRequestPeriod(long peroid) {
        requestAdapter.setAutoRequestPeriod(peroid);
    }
}
