/*
 * Supplies the tab fragments for the tender offer screen: index 1 gives the information tab and
 * index 2 the entrust form. Each fragment gets the launching intent's extras as arguments, so a
 * "type" extra reaches TenderOfferEntrust.
 */
package com.android.dazhihui.ui.delegate.screen.tenderoffer;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class TenderOfferFragmentActivity extends TradeBaseFragmentActivity {

    @Override
    public final BaseFragment createFragment(int index) {
        Bundle arguments = getIntent().getExtras();
        BaseFragment fragment;
        switch (index) {
            case 1:
                fragment = new TenderOfferInfo();
                break;
            case 2:
                fragment = new TenderOfferEntrust();
                break;
            default:
                fragment = null;
                break;
        }
        fragment.setArguments(arguments);
        return fragment;
    }
}
