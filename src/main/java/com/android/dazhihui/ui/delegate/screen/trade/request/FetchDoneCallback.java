/*
 * Serves as requestQuery's third handler slot: whatever result arrives, the presenter calls
 * showCommitSuccess on the view.
 */
package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.callback.ResultCallback;
import com.android.dazhihui.request.ResponseResult;

final class FetchDoneCallback implements ResultCallback {
    private final TradePresenterImpl presenter;

    FetchDoneCallback(TradePresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(ResponseResult result) {
        presenter.onQueryFailure();
    }
}
