/*
 * Serves as requestByType's third handler slot: whatever result arrives, the presenter calls
 * showCommitSuccess on the view.
 */
package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.callback.ResultCallback;
import com.android.dazhihui.request.ResponseResult;

final class ExitCallback implements ResultCallback {
    private final TradePresenterImpl presenter;

    ExitCallback(TradePresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(ResponseResult result) {
        presenter.onTypedRequestFailure();
    }
}
