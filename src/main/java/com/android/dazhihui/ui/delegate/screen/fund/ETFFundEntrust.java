package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;

/**
 * The entrust page of an ETF: an in-exchange fund purchase, redemption or cash subscription, as
 * that of {@link LOFFundEntrust}. The opener gives the ETF function as "id_Mark": 0, 2, 4 and 7
 * buy (申购: single-market, cross-market, cross-border, currency ETF), 1, 3, 5 and 8 sell (赎回),
 * 9 the cash subscription (认购); "name_Mark" is its name. The ETF function stays under "etf_type".
 */
public class ETFFundEntrust extends LOFFundEntrust {

    /** The entrust mode of LOFFundEntrust (0 purchase, 1 redemption, 2 subscription) of an ETF function. */
    static int entrustMode(int etfType) {
        switch (etfType) {
            case 1:
            case 3:
            case 5:
            case 8:
                return 1;
            case 9:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public void setArguments(Bundle args) {
        Bundle own = args == null ? new Bundle() : new Bundle(args);
        int etfType = own.getInt("id_Mark");
        own.putInt("etf_type", etfType);
        own.putInt("id_Mark", entrustMode(etfType));
        super.setArguments(own);
    }
}
