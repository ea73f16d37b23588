package com.android.dazhihui.ui.delegate.screen.otc;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * The OTC queries of the OTC menu: extra "screenId" is the query's function (12692 products,
 * 12698 orders to cancel, 12702 / 12704 today's orders / deals, 12706 / 12708 history ones, ...),
 * which one OtcQueryFragment shows.
 */
public class OtcQuery extends TradeBaseFragmentActivity {
    @Override
    public void readArguments(Bundle extras) {
        category = extras.getInt("screenId");
    }

    @Override
    public BaseFragment createFragment(int type) {
        OtcQueryFragment fragment = new OtcQueryFragment();
        args.putInt("category", category);
        fragment.setArguments(args);
        return fragment;
    }
}
