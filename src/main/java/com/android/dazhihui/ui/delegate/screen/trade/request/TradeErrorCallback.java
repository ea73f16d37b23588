/*
 * Serves as queryAll's second handler slot: any response makes the presenter call
 * onRequestFinished on the view, without reading the result.
 */
package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.callback.ResponseCallback;
import com.android.dazhihui.request.ResponseResult;

final class TradeErrorCallback implements ResponseCallback {
    private final EntrustPresenterImpl presenter;

    TradeErrorCallback(EntrustPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResponse(ResponseResult result) {
        presenter.notifyRequestFinished();
    }
}
