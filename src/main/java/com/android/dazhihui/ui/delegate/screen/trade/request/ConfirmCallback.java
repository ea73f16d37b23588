/*
 * Serves as requestConfirm's second handler slot: any response makes the presenter call
 * showConfirm with null data and the flag captured at construction.
 */
package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.callback.ResponseCallback;
import com.android.dazhihui.request.ResponseResult;

final class ConfirmCallback implements ResponseCallback {
    private final ConfirmPresenterImpl presenter;
    private final boolean confirmed;

    ConfirmCallback(ConfirmPresenterImpl presenter, boolean confirmed) {
        this.presenter = presenter;
        this.confirmed = confirmed;
    }

    @Override
    public final void onResponse(ResponseResult result) {
        presenter.onConfirmError(confirmed);
    }
}
