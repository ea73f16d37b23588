/*
 * Chooses the request code for requestWithFlag from the entrust type and the buy flag, and
 * attaches the parameter map as the request extra.
 */
package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.cache.request.CachedRequest;
import com.android.dazhihui.cache.request.RequestOptions;

import java.util.HashMap;

final class EntrustTypeSetter implements RequestOptions {
    private final int entrustType;
    private final boolean isBuy;
    private final HashMap params;

    @Override
    public final void apply(CachedRequest.Builder builder) {
        // Example: type 4 with isBuy true gives 12232, type 3 gives 12026 whatever isBuy is, and
        // type 6 leaves the code unchanged.
        if (entrustType == 0 || entrustType == 1) {
            if (isBuy) {
                builder.requestType = 12230;
            } else {
                builder.requestType = 12134;
            }
        } else if (entrustType == 2 || entrustType == 5 || entrustType == 4) {
            if (isBuy) {
                builder.requestType = 12232;
            } else {
                builder.requestType = 12026;
            }
        } else if (entrustType == 3) {
            builder.requestType = 12026;
        }
        // Runs for every type, including those that set no code.
        builder.extra = params;
    }

    EntrustTypeSetter(int entrustType, boolean isBuy, HashMap params) {
        this.entrustType = entrustType;
        this.isBuy = isBuy;
        this.params = params;
    }
}
