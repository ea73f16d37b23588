package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class MarginBdzqQuery extends TradeBaseFragmentActivity {
    private BaseFragment currentFragment;

    @Override
    public final BaseFragment createFragment(int position) {
        currentFragment = new MarginBdzqQueryMain();
        return currentFragment;
    }
}
