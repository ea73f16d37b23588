/*
 * Request option used by submitEntrust to attach the EntrustBean itself as the builder's extra,
 * alongside the fields submitEntrust copies from that bean as parameters.
 */
package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.cache.request.CachedRequest;
import com.android.dazhihui.cache.request.RequestOptions;
import com.android.dazhihui.ui.model.trade.EntrustBean;

final class EntrustBeanSetter implements RequestOptions {
    private final EntrustBean entrustBean;

    @Override
    public final void apply(CachedRequest.Builder builder) {
        builder.extra = entrustBean;
    }

    EntrustBeanSetter(EntrustBean entrustBean) {
        this.entrustBean = entrustBean;
    }
}
