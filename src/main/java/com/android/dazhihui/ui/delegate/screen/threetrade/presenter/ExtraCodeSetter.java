/*
 * Adds the given code under parameter "1213" to a request builder, and adds nothing when the code
 * is null; EntrustPresenter uses it to pass a station number into its balance query.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade.presenter;

import com.android.dazhihui.cache.request.CachedRequest;
import com.android.dazhihui.cache.request.RequestOptions;

final class ExtraCodeSetter implements RequestOptions {
    private final String extraCode;

    @Override
    public final void apply(CachedRequest.Builder b) {
        if (this.extraCode != null) {
            b.addParam("1213", this.extraCode);
        }
    }

    ExtraCodeSetter(String extraCode) {
        this.extraCode = extraCode;
    }
}
