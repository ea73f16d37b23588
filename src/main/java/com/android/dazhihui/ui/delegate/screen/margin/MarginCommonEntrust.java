package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.util.Functions;

/**
 * The order form of a credit account as the credit trade screen (MarginCommonScreen) hosts it: the
 * form of MarginGeneralEntrust (the "type" argument picks collateral, financing and repayment orders),
 * with the contract a repayment is for, picked from the contracts list (MarginQueryFragment, hk_type 1).
 */
public class MarginCommonEntrust extends MarginGeneralEntrust {
    /** The picked contract: its number (1911), serial number (1221), amount owed (1463 or 1469) and code (1036). */
    public static String contractNo;
    public static String entrustNo;
    public static String remark;
    public static String repayCode;

    /** The keyboard of the form; the screen closes it when it switches tabs. */
    public final InputPanel inputPanel = new InputPanel();

    /** A screen opened for one stock ("scode": a row of a list) starts with its code on the form. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String code = getArguments() == null ? null : getArguments().getString("scode");
        if (!TextUtils.isEmpty(code)) {
            ((TradeStockFuzzyQueryView) view.findViewById(R.id.tradestock_fuzzyquery)).setStockCode(code);
        }
    }

    public static final class InputPanel {
        public void hide() {
            Functions.hideSoftKeyboard();
        }
    }
}
