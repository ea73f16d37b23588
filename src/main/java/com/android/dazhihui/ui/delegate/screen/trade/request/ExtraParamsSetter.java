/*
 * Request option for submitOrder when extraData is given: it replaces the builder's parameters
 * with that map, adds two fields, and keeps the map as the extra.
 */
package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.cache.request.CachedRequest;
import com.android.dazhihui.cache.request.RequestOptions;
import com.android.dazhihui.util.AppConfig;

import java.util.HashMap;

final class ExtraParamsSetter implements RequestOptions {
    private final Object data;
    private final String extraValue;

    // Takes over the given parameter map and keeps it as the request's extra.
    @Override
    public final void apply(CachedRequest.Builder builder) {
        builder.setParams((HashMap) data);
        // A null marketCode becomes 0; field 1515 is empty only when AppConfig.getFlag() returns
        // 8677, otherwise 1.
        builder.addParam("1396", extraValue == null ? "0" : extraValue);
        builder.addParam("1515", AppConfig.getFlag() == 8677 ? "" : "1");
        // Set last, so the extra is builder.params as it stands after both additions.
        builder.extra = builder.params;
    }

    ExtraParamsSetter(Object data, String extraValue) {
        this.data = data;
        this.extraValue = extraValue;
    }
}
