/*
 * Handles a ResponseResult for EntrustPresenter by ignoring its contents and asking the presenter
 * to refresh its view; queryBalance passes it as the second callback to setup.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade.presenter;

import com.android.dazhihui.request.ResponseResult;
import com.android.dazhihui.callback.ResponseCallback;

final class PresenterCallback implements ResponseCallback {
    private final EntrustPresenter presenter;

    @Override
    public final void onResponse(ResponseResult rr) {
        this.presenter.refresh();
    }

    PresenterCallback(EntrustPresenter presenter) {
        this.presenter = presenter;
    }
}
