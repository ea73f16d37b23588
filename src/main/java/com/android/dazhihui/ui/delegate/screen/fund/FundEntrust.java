package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew;

/**
 * The fund subscribe (screenId 0) and purchase (screenId 1) screen that the fund menus open when
 * the new fund version is off; it is the entrust screen of fundnew. The screens of a required
 * appropriateness test or a commitment set returnFlag or backFlag when the user leaves them
 * without finishing: the trade can't go on, so this screen closes when it comes back to the front.
 * sFinishFlag (inherited) closes it the same way under flag 8647.
 */
public class FundEntrust extends FundEntrustNew {
    /** Set to 1 when the user backed out of the appropriateness test. */
    public static int returnFlag = 0;
    /** Set to 1 when the user backed out of a commitment screen. */
    public static int backFlag = 0;

    @Override
    public void init(Bundle savedInstanceState) {
        // Flags left by a flow that didn't start from this screen don't close it.
        returnFlag = 0;
        backFlag = 0;
        super.init(savedInstanceState);
    }

    @Override
    protected void onResume() {
        boolean leftUnfinished = returnFlag == 1 || backFlag == 1;
        returnFlag = 0;
        backFlag = 0;
        super.onResume();
        if (leftUnfinished && !isFinishing()) {
            finish();
        }
    }
}
