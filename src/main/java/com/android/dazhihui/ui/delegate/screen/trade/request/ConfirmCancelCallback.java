/*
 * When the requestConfirm request completes, sets the presenter's canSubmit back to true, so the
 * next requestConfirm call can send again.
 */
package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.callback.CompleteCallback;

final class ConfirmCancelCallback implements CompleteCallback {
    private final ConfirmPresenterImpl presenter;

    @Override
    public final void onComplete() {
        presenter.canSubmit = true;
    }

    ConfirmCancelCallback(ConfirmPresenterImpl presenter) {
        this.presenter = presenter;
    }
}
