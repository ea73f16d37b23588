/*
 * Serves as requestCancel's third handler slot: it ignores the result and has the presenter call
 * showCommitSuccess on the view.
 */
package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.callback.ResultCallback;
import com.android.dazhihui.request.ResponseResult;

final class PageResetCallback implements ResultCallback {
    private final TradePresenterImpl presenter;

    PageResetCallback(TradePresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(ResponseResult result) {
        presenter.onCancelFailure();
    }
}
