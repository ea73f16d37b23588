/*
 * Callback that receives the parsed result of NewStockPresenter's query.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

public interface NewStockResultListener {

    public void onResult(NewStockPresenter.NewStockInfo2 newStockInfo);
}
