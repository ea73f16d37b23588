package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.mvp.request.FailureCallback;
import com.android.dazhihui.request.ResponseResult;

/**
 * Failure of requestByType; routes to showCommitSuccess.
 */
final class ExitCallback implements FailureCallback {
    private final TradePresenterImpl presenter;

    ExitCallback(TradePresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onFailure(ResponseResult result) {
        presenter.onTypedRequestFailure();
    }
}
