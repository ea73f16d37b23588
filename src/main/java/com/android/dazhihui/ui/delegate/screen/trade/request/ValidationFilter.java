/*
 * Shared, stateless request option used by requestConfirm that sets field 6098 from
 * AppConfig.getFlag(): 0 for flag 8627, 1 for any other flag except 8682.
 */
package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.cache.request.CachedRequest;
import com.android.dazhihui.cache.request.RequestOptions;
import com.android.dazhihui.util.AppConfig;

final class ValidationFilter implements RequestOptions {
    static final RequestOptions INSTANCE = new ValidationFilter();

    // Field 6098 depends on the broker; broker 8682 does not send it.
    @Override
    public final void apply(CachedRequest.Builder builder) {
        if (AppConfig.getFlag() != 8682) {
            if (AppConfig.getFlag() == 8627) {
                builder.addParam("6098", "0");
                return;
            }
            builder.addParam("6098", "1");
        }
    }

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private ValidationFilter() {
    }
}
