/*
 * Serves as submitBuy's second handler slot: any response makes the presenter call refresh on the
 * view, without reading the result.
 */
package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.callback.ResponseCallback;
import com.android.dazhihui.request.ResponseResult;

final class TradeRefreshCallback implements ResponseCallback {
    private final EntrustPresenterImpl presenter;

    TradeRefreshCallback(EntrustPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResponse(ResponseResult result) {
        presenter.refreshAfterBuy();
    }
}
