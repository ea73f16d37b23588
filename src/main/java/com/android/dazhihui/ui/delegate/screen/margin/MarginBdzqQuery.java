/*
 * Opens a trade screen whose fragment is a MarginQueryFragment. The fragment receives category
 * 12252 in its arguments bundle.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class MarginBdzqQuery extends TradeBaseFragmentActivity {
    /**
     * Replaced on every createFragment call; the position argument is ignored.
     */
    private BaseFragment currentFragment;

    @Override
    public final BaseFragment createFragment(int position) {
        // The stocks open to credit trades: those financing may buy (12252).
        currentFragment = new MarginQueryFragment();
        Bundle args = new Bundle();
        args.putInt("category", 12252);
        currentFragment.setArguments(args);
        return currentFragment;
    }
}
