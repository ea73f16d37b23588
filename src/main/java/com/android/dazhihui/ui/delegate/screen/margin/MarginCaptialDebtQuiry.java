/*
 * Opens the credit account's assets-and-debts query screen. readArguments falls back to a menu
 * title when none is set, and createFragment gives every page a MarginQueryFragment whose
 * "category" argument makes it run query 12132.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/** The assets and debts of the credit account (12132, the fields of its dictionary 12133). */
public class MarginCaptialDebtQuiry extends TradeBaseFragmentActivity {
    @Override
    public void readArguments(Bundle extras) {
        // A title that is already set is kept, and only a null one takes the string resource.
        if (title == null) {
            title = getString(R.string.MarginMenuMain_ZCFZCX);
        }
    }

    @Override
    public BaseFragment createFragment(int type) {
        // The page index is not read, so every page gets this same query fragment.
        BaseFragment fragment = new MarginQueryFragment();
        Bundle args = new Bundle();
        args.putInt("category", 12132);
        fragment.setArguments(args);
        return fragment;
    }
}
