/*
 * Adds parameters that depend on the request type to a trade request builder when EntrustPresenter
 * applies it as a RequestOptions during submitEntrust.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade.presenter;

import com.android.dazhihui.cache.request.CachedRequest;
import com.android.dazhihui.cache.request.RequestOptions;

final class EntrustExtraSetter implements RequestOptions {
    private final int businessType;
    private final String extraCode;
    private final String bankCardNo;

    @Override
    public final void apply(CachedRequest.Builder b) {
        // Type 22080 gets "1029" set to "1" plus the extra code under "1213"; type 12526 gets five
        // keys set to empty strings; any other type gets neither group.
        if (this.businessType == 22080) {
            b.addParam("1029", "1").addParam("1213", this.extraCode);
        } else if (this.businessType == 12526) {
            b.addParam("1059", "").addParam("1347", "").addParam("2324", "").addParam("2325", "").addParam("1024", "");
        }
        // The card number is added for every request type, but only when one was supplied.
        if (this.bankCardNo != null) {
            b.addParam("6225", this.bankCardNo);
        }
    }

    EntrustExtraSetter(int businessType, String extraCode, String bankCardNo) {
        this.businessType = businessType;
        this.extraCode = extraCode;
        this.bankCardNo = bankCardNo;
    }
}
