/*
 * Maps requestByType's type to a request code: 0 gives 11110, 1 gives 12130, and 2 through 5 give
 * 12124.
 */
package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.cache.request.CachedRequest;
import com.android.dazhihui.cache.request.RequestOptions;

final class OrderTypeSetter implements RequestOptions {
    private final int orderType;

    @Override
    public final void apply(CachedRequest.Builder builder) {
        // Any other value, such as -1 or 6, leaves builder.requestType untouched, and
        // requestByType assigns none itself.
        if (orderType == 0) {
            builder.requestType = 11110;
        } else if (orderType == 1) {
            builder.requestType = 12130;
        } else if (orderType == 2 || orderType == 3 || orderType == 5 || orderType == 4) {
            builder.requestType = 12124;
        }
    }

    OrderTypeSetter(int orderType) {
        this.orderType = orderType;
    }
}
