/*
 * Builds a request for an ad tracking URL, or for the click URL whose response carries a download
 * link. The constructor formats the URL into path and puts the User-Agent from AdRequestContext
 * into params. It allows one retry for the three listed hosts and registers itself as the response
 * listener. Raw responses go to the optional callback as a string, timeouts are ignored, and
 * network exceptions resend the same request while retries remain.
 */
package com.android.dazhihui.ui.widget.adv.ssp.control;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.util.Functions;

import java.net.MalformedURLException;
import java.net.URL;

public final class TrackingRequest extends ParamRequest implements ResponseListener {

    public interface ResponseCallback {
        void onResult(String data);
    }

    private int maxRetries = 0;
    private int retryCount = 0;
    private ResponseCallback callback2;
    private int slotId;

    public TrackingRequest(int slot, String url) {
    	this(url, null);
        slotId = slot;
    }

    public TrackingRequest(String url, final ResponseCallback callback) {
        if (url != null) {
            path = Functions.formatUrl(url);
        }

        try {
            URL host = new URL(path);
            String domain = host.getHost();
            // Only these hosts get maxRetries 1; every other host gets no retry.
            if ("events.ssp.example".equals(domain)
                    || "tracking.example".equals(domain)
                    || "tracking-test.example".equals(domain)) {
                maxRetries = 1;
            }
        } catch (MalformedURLException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        String userAgent = AdRequestContext.getInstance().getUserAgent();
        params.put("User-Agent", userAgent);

        callback2 = callback;
        setListener(this);
    }

    @Override
    public final void handleResponse(RequestHandle requestHandle, Response response) {
        if (response instanceof RawResponse) {
            RawResponse rawResponse = (RawResponse) response;
            // Bytes are decoded with the platform default charset, and non-raw responses never
            // reach the callback.
            String json = new String(rawResponse.data);
            if (callback2 != null) {
                callback2.onResult(json);
            }
        }
    }

    @Override
    public final void handleTimeout(RequestHandle requestHandle) {
    }

    @Override
    public final void netException(RequestHandle requestHandle, Exception e) {
        // With maxRetries 1, at most one resend happens; the count is raised after the request is
        // queued again.
        if (retryCount < maxRetries) {
            NetworkManager.getInstance().sendRequest(this);
            ++retryCount;
        }
    }
}
