/*
 * Hosts the transfer-history query screen. createFragment returns a BankQueryFragment for index 1,
 * with the activity's category passed in its arguments, and returns null for index 0 and for any
 * other index.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class BankQueryActivity extends TradeBaseFragmentActivity {
    @Override
    public final BaseFragment createFragment(int index) {
        switch (index) {
            case 0:
            default:
                return null;
            case 1:
                BankQueryFragment fragment = new BankQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", this.category);
                fragment.setArguments(bundle);
                return fragment;
        }
    }
}
