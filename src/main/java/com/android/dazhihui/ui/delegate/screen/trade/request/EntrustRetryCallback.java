package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.mvp.request.ErrorCallback;
import com.android.dazhihui.request.ResponseResult;

/**
 * Error of the batch cancel request; clears the view's input.
 */
final class EntrustRetryCallback implements ErrorCallback {
    private final TradePresenterImpl presenter;

    EntrustRetryCallback(TradePresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onError(ResponseResult result) {
        presenter.onCancelError();
    }
}
