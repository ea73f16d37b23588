/*
 * Receives the outcome of the function menu lookup started by FindButtonClickListener and opens
 * the matching page from the trade login screen. onResult casts the result to FunctionItemInfo,
 * chooses a screen id from the tapped button, and passes the item's link URL in a Bundle under
 * "url". A timeout or network failure shows a short toast on that login screen instead.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.ui.delegate.model.task.QueryCallback;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.util.StockNavigator;

/**
 * Keeps the listener, for its login screen, and the tapped view, so one callback class serves both
 * find buttons.
 */
final class FindButtonCallback implements QueryCallback {
    final FindButtonClickListener clickListener;
    final View view;

    FindButtonCallback(FindButtonClickListener findButtonClickListener, View view) {
        this.clickListener = findButtonClickListener;
        this.view = view;
    }

    @Override
    public final void onResult(Object result) {
        int id;
        // A null result opens nothing, and a result of any other type would throw
        // ClassCastException here.
        FunctionItemInfo functionItemInfo = (FunctionItemInfo) result;
        if (functionItemInfo != null) {
            // Example: btnFindAccount gives 5011, btnFindPsw gives 5004, and any other view gives
            // 0.
            if (this.view.getId() == R.id.btnFindAccount) {
                id = 5011;
            } else {
                id = this.view.getId() == R.id.btnFindPsw ? 5004 : 0;
            }
            Bundle bundle = new Bundle();
            bundle.putString("url", functionItemInfo.getLinkurl());
            // The page opens from the login screen (nothing opens for an id PageRouter has no page for).
            StockNavigator.openScreen(this.clickListener.login, bundle, id);
        }
    }

    @Override
    public final void handleTimeout(RequestHandle requestHandle) {
        this.clickListener.login.showShortToast("网络超时，请稍候再试！");
    }

    @Override
    public final void netException(RequestHandle requestHandle, Exception exception) {
        this.clickListener.login.showShortToast("网络异常，请稍候再试！");
    }

    /**
     * Left empty; the result arrives through onResult instead.
     */
    @Override
    public final void handleResponse(RequestHandle requestHandle, Response response) {
    }
}
