package com.android.dazhihui.ui.delegate.screen.otc;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * The OTC queries of the OTC menu: extra "screenId" is the query's function (12692 products,
 * 12698 orders to cancel, 12702 / 12704 today's orders / deals, 12706 / 12708 history ones, ...),
 * which one OtcQueryFragment shows; the title is the menu's label of that query.
 */
public class OtcQuery extends TradeBaseFragmentActivity {
    @Override
    public void readArguments(Bundle extras) {
        category = extras.getInt("screenId");
        title = titleOf(category);
    }

    /** The OTC menu's label of the query function (the menu hands only the function on). */
    String titleOf(int function) {
        switch (function) {
            case 12692: return getString(R.string.HZ_OTCCPCX);
            case 12696: return getString(R.string.HZ_OTCZJFE);
            case 12698: return getString(R.string.HZ_OTCCD);
            case 12702: return getString(R.string.HZ_OTCDRWT);
            case 12704: return getString(R.string.HZ_OTCDRCJ);
            case 12706: return getString(R.string.HZ_OTCLSWT);
            case 12708: return getString(R.string.HZ_OTCLSCJ);
            case 12714: return getString(R.string.HZ_OTCYYCD);
            case 12718: return getString(R.string.HZ_OTCDRYYWT);
            case 12720: return getString(R.string.HZ_OTCLSYYWT);
            case 12996: return getString(R.string.HZ_OTCFXCPCX);
            default: return "";
        }
    }

    @Override
    public BaseFragment createFragment(int type) {
        OtcQueryFragment fragment = new OtcQueryFragment();
        args.putInt("category", category);
        fragment.setArguments(args);
        return fragment;
    }
}
