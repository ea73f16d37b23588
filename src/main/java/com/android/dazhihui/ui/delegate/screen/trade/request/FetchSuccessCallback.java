/*
 * Serves as requestQuery's second handler slot: any response makes the presenter call refreshData
 * on the view, without reading the result.
 */
package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.callback.ResponseCallback;
import com.android.dazhihui.request.ResponseResult;

final class FetchSuccessCallback implements ResponseCallback {
    private final TradePresenterImpl presenter;

    FetchSuccessCallback(TradePresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResponse(ResponseResult result) {
        presenter.onQueryError();
    }
}
