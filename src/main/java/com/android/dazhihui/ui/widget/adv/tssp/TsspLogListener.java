/*
 * Response listener that only logs. A response body is decoded to a string before a debug log
 * call. Network errors and timeouts are also written through TsspRequestBuilder.saveLog. No
 * callback is involved, so callers learn nothing of the outcome.
 */
package com.android.dazhihui.ui.widget.adv.tssp;

import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.util.Functions;

public final class TsspLogListener implements ResponseListener {
    @Override
    public final void handleResponse(RequestHandle requestHandle, Response response) {
        if (response instanceof RawResponse) {
            String responseString = new String(((RawResponse) response).data);
            Functions.logDebug();
        }
    }

    @Override
    public final void netException(RequestHandle requestHandle, Exception e) {
        e.toString();
        Functions.logError();
        TsspRequestBuilder.saveLog("netException :" + e.toString());
    }

    @Override
    public final void handleTimeout(RequestHandle requestHandle) {
        Functions.logDebug();
        TsspRequestBuilder.saveLog("handleTimeout");
    }
}
