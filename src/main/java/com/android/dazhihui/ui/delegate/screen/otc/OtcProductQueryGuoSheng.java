/*
 * Shows OTC product queries as tabs titled from HZ_OTCCPCX, with tab names taken from the
 * OTCProductMenu array. initFragments adds one TradeQueryFragment for each tab name that matches
 * one of two strings. Both fragments use category 12692, and they differ only by filter "1" or
 * "3".
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;

import java.util.ArrayList;

public class OtcProductQueryGuoSheng extends TradeTabBaseActivity {
    @Override
    public final String getHeaderTitle() {
        return getResources().getString(R.string.HZ_OTCCPCX);
    }

    @Override
    public final int getTabArrayResId() {
        return R.array.OTCProductMenu;
    }

    @Override
    public final void initFragments(ArrayList<Fragment> allFragments) {
        Resources res = getResources();
        // A tab name that matches neither string adds no fragment, so allFragments can end up
        // shorter than the tab list.
        for (String tabName : getTabNames()) {
            Bundle bundle = new Bundle();
            if (tabName.equals(res.getString(R.string.OTC_YSCPXX))) {
                TradeQueryFragment fragment = new TradeQueryFragment();
                bundle.putInt("category", 12692);
                bundle.putString("filter", "1");
                fragment.setArguments(bundle);
                allFragments.add(fragment);
            } else if (tabName.equals(res.getString(R.string.OTC_LSCPXX))) {
                TradeQueryFragment fragment2 = new TradeQueryFragment();
                bundle.putInt("category", 12692);
                bundle.putString("filter", "3");
                fragment2.setArguments(bundle);
                allFragments.add(fragment2);
            }
        }
    }
}
