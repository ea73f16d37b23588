package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.mvp.request.FailureCallback;
import com.android.dazhihui.request.ResponseResult;

/**
 * Failure path for the confirm request; the view gets the same null-data call as on error.
 */
final class ConfirmFailCallback implements FailureCallback {
    private final ConfirmPresenterImpl presenter;
    private final boolean confirmed;

    ConfirmFailCallback(ConfirmPresenterImpl presenter, boolean confirmed) {
        this.presenter = presenter;
        this.confirmed = confirmed;
    }

    @Override
    public final void onFailure(ResponseResult result) {
        presenter.onConfirmFailure(confirmed);
    }
}
