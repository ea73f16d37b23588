/*
 * Serves as queryCancel's second handler slot: any response makes the presenter call refresh on
 * the view, without reading the result.
 */
package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.callback.ResponseCallback;
import com.android.dazhihui.request.ResponseResult;

final class TradeQueryCallback implements ResponseCallback {
    private final EntrustPresenterImpl presenter;

    TradeQueryCallback(EntrustPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResponse(ResponseResult result) {
        presenter.refreshAfterCancel();
    }
}
