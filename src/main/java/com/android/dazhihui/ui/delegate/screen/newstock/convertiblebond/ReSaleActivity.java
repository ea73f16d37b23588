/*
 * Hosts a tabbed screen for converting (ZG) and selling back (HS) convertible bonds, each tab a
 * ReSaleEntrust fragment. Tab names come from R.array.ResaleOfShares. initFragments reads the
 * launching intent's type extra into saleType and builds one fragment for each tab title it
 * recognises. getInitialTab returns that value as the starting tab.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

public class ReSaleActivity extends TradeTabBaseActivity {

    /**
     * 转股或者回售.默认为标识为转股
     */
    int saleType;

    @Override
    public final int getTabArrayResId() {
        return R.array.ResaleOfShares;
    }

    @Override
    public final void initFragments(ArrayList<Fragment> fragments) {
        Resources res=getResources();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing extras bundle leaves saleType at 0, so the screen then opens on the first
            // tab.
            saleType=bundle.getInt("type");
        }
        String[] titles=getTabNames();
        // Only titles equal to ZG or HS get a fragment; both use category 22032 and differ only in
        // type, 0 for ZG and 1 for HS.
        for (String title:titles) {
            if(title.equals(res.getString(R.string.ConvertibleBondMenu_ZG))){
                Fragment fragment=new ReSaleEntrust();
                bundle=new Bundle();
                bundle.putInt("type",  0);
                bundle.putInt("category",  22032);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }else if(title.equals(res.getString(R.string.ConvertibleBondMenu_HS))){
                Fragment fragment=new ReSaleEntrust();
                bundle=new Bundle();
                bundle.putInt("type",  1);
                bundle.putInt("category",  22032);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
    }

    @Override
    public final int getInitialTab() {
        // Returns the value read in initFragments, so it reflects the intent only after that
        // method has run, and it is used directly as a tab position.
        return saleType;
    }

    @Override
    public final String getHeaderTitle() {
        // The header shows the name of the tab at currentIndex, a field inherited from
        // TradeTabBaseActivity.
        return getTabNames()[currentIndex];
    }

}
