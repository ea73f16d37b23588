package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.mvp.request.FailureCallback;
import com.android.dazhihui.request.ResponseResult;

/**
 * Failure of requestQuery; routes to showCommitSuccess.
 */
final class FetchDoneCallback implements FailureCallback {
    private final TradePresenterImpl presenter;

    FetchDoneCallback(TradePresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onFailure(ResponseResult result) {
        presenter.onQueryFailure();
    }
}
