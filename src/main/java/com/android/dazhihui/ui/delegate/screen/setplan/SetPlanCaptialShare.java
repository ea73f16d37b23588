package com.android.dazhihui.ui.delegate.screen.setplan;

import android.os.Bundle;

/**
 * The plan shares of the set-plan menu (份额查询): the plans held with the shares that can be
 * redeemed (function 12854), shown by SetPlanQueryFragment.
 */
public class SetPlanCaptialShare extends SetPlanQueryActivity {
    @Override
    public void readArguments(Bundle extras) {
        category = 12854;
        markType = 1;
    }
}
