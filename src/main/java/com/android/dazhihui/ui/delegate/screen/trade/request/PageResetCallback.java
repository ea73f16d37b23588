package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.mvp.request.FailureCallback;
import com.android.dazhihui.request.ResponseResult;

/**
 * Failure of the batch cancel request; routes to showCommitSuccess.
 */
final class PageResetCallback implements FailureCallback {
    private final TradePresenterImpl presenter;

    PageResetCallback(TradePresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onFailure(ResponseResult result) {
        presenter.onCancelFailure();
    }
}
