package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.mvp.request.ErrorCallback;
import com.android.dazhihui.request.ResponseResult;

/**
 * Error callback for submitBuy; makes the view refresh instead of showing the error.
 */
final class TradeRefreshCallback implements ErrorCallback {
    private final EntrustPresenterImpl presenter;

    TradeRefreshCallback(EntrustPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onError(ResponseResult result) {
        presenter.refreshAfterBuy();
    }
}
