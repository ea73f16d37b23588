/*
 * Request preset for bid calls: the path comes from TsspRequestContext.URL, with JSON, keep-alive,
 * UTF-8 and protocol-version headers. No body or listener is set in this constructor.
 */
package com.android.dazhihui.ui.widget.adv.tssp;

import com.android.dazhihui.network.request.FormRequest;

public final class TsspPostRequest extends FormRequest {
    public TsspPostRequest() {
        this.path = TsspRequestContext.URL;
        putParam("Content-Type", "application/json");
        putParam("Connection", "Keep-Alive");
        putParam("Charset", "UTF-8");
        putParam("x-openrtb-version", "2.3");
        putParam("tssp", "1.0");
    }
}
