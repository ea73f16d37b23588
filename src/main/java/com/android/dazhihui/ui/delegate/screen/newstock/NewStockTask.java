/*
 * Contract for a query that is started by loadData and completed by passing its reply to
 * handleResponse.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;

public interface NewStockTask {

    public void loadData();

    public void handleResponse(RequestHandle requestHandle, Response response);
}
