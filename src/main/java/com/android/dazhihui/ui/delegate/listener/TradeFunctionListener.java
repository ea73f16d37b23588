/*
 * Callback for a trade function item: a menu request with its view, or a click with its position.
 */
package com.android.dazhihui.ui.delegate.listener;

import android.view.View;

import com.android.dazhihui.ui.delegate.model.QueryParams;

public interface TradeFunctionListener {

    void onFunctionMenu(View view, QueryParams queryParams);

    void onClick(QueryParams queryParams, int position);
}
