/*
 * Builds the tab fragment for a tab code. Code 1 gives BondQueryFragment and 2 gives BondEntrust,
 * each with the launching intent's extras as arguments; the switch covers only these two codes.
 */
package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class BondBusinessFragmentActivity extends TradeBaseFragmentActivity {
    @Override
    public final BaseFragment createFragment(int tabCode) {
        BaseFragment fragment = null;
        Bundle bundle = getIntent().getExtras();
        switch (tabCode) {
            case 1:
                fragment = new BondQueryFragment();
                break;
            case 2:
                fragment = new BondEntrust();
                break;
        }
        fragment.setArguments(bundle);
        return fragment;
    }
}
