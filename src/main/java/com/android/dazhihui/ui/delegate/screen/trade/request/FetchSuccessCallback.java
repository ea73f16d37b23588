package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.mvp.request.ErrorCallback;
import com.android.dazhihui.request.ResponseResult;

/**
 * Error of requestQuery; asks the view to refresh data.
 */
final class FetchSuccessCallback implements ErrorCallback {
    private final TradePresenterImpl presenter;

    FetchSuccessCallback(TradePresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onError(ResponseResult result) {
        presenter.onQueryError();
    }
}
