/*
 * Serves as requestConfirm's third handler slot: any result makes the presenter call showConfirm
 * with null data and the flag captured at construction.
 */
package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.callback.ResultCallback;
import com.android.dazhihui.request.ResponseResult;

final class ConfirmFailCallback implements ResultCallback {
    private final ConfirmPresenterImpl presenter;
    private final boolean confirmed;

    ConfirmFailCallback(ConfirmPresenterImpl presenter, boolean confirmed) {
        this.presenter = presenter;
        this.confirmed = confirmed;
    }

    @Override
    public final void onResult(ResponseResult result) {
        presenter.onConfirmFailure(confirmed);
    }
}
