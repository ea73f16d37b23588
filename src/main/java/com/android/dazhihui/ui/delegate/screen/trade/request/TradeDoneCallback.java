/*
 * Serves as submitCancel's second handler slot: any response makes the presenter call
 * onCancelFinished on the view, without reading the result.
 */
package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.callback.ResponseCallback;
import com.android.dazhihui.request.ResponseResult;

final class TradeDoneCallback implements ResponseCallback {
    private final EntrustPresenterImpl presenter;

    TradeDoneCallback(EntrustPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResponse(ResponseResult result) {
        presenter.notifyCancelFinished();
    }
}
