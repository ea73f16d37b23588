package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.mvp.request.FailureCallback;
import com.android.dazhihui.request.ResponseResult;

/**
 * Failure of requestOrder; forwards to the presenter's failure handler.
 */
final class OrderDoneCallback implements FailureCallback {
    private final TradePresenterImpl presenter;

    OrderDoneCallback(TradePresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onFailure(ResponseResult result) {
        presenter.onOrderFailure();
    }
}
