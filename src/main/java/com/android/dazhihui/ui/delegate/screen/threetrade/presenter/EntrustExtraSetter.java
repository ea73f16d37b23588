package com.android.dazhihui.ui.delegate.screen.threetrade.presenter;

import com.android.dazhihui.cache.request.CachedRequest;
import com.android.dazhihui.cache.request.RequestOptions;

/**
 * Adds request fields by business type; other types get only the optional bank card field.
 */
final class EntrustExtraSetter implements RequestOptions {
    private final int businessType;
    private final String extraCode;
    private final String bankCardNo;

    @Override
    public final void apply(CachedRequest.Builder b) {
        if (this.businessType == 22080) {
            b.add("1029", "1").add("1213", this.extraCode);
        } else if (this.businessType == 12526) {
            // For type 12526 these fields are sent with empty values rather than left out.
            b.add("1059", "").add("1347", "").add("2324", "").add("2325", "").add("1024", "");
        }
        // The bank card field 6225 is added for any type, but only when non-null.
        if (this.bankCardNo != null) {
            b.add("6225", this.bankCardNo);
        }
    }

    EntrustExtraSetter(int businessType, String extraCode, String bankCardNo) {
        this.businessType = businessType;
        this.extraCode = extraCode;
        this.bankCardNo = bankCardNo;
    }
}
