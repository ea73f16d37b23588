package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.mvp.request.ErrorCallback;
import com.android.dazhihui.request.ResponseResult;

/**
 * Error callback for queryCancel; makes the view refresh on error.
 */
final class TradeQueryCallback implements ErrorCallback {
    private final EntrustPresenterImpl presenter;

    TradeQueryCallback(EntrustPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onError(ResponseResult result) {
        presenter.refreshAfterCancel();
    }
}
