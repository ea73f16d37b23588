/*
 * Serves as requestCancel's second handler slot: any response makes the presenter call clearInput
 * on the view, without reading the result.
 */
package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.callback.ResponseCallback;
import com.android.dazhihui.request.ResponseResult;

final class EntrustRetryCallback implements ResponseCallback {
    private final TradePresenterImpl presenter;

    EntrustRetryCallback(TradePresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResponse(ResponseResult result) {
        presenter.onCancelError();
    }
}
