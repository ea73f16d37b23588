/*
 * Tab activity whose createFragment returns null for every index and whose menu setup adds
 * nothing.
 */
package com.android.dazhihui.ui.delegate.screen.tianfufund;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class TianfuFundTabFragmentActivity extends TradeBaseNewFragmentActivity {
    @Override
    public final BaseFragment createFragment(int index) {
        return null;
    }

    @Override
    protected final void initMenuItems() {
    }
}
