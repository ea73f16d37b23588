/*
 * Bond business tab screen whose tab labels come from R.array.BondBusinessMenu. init reads the
 * starting tab from the "position" extra. initFragments walks the tab names in order and adds one
 * fragment for each label that matches a bond menu string or the literal "更多". Each fragment gets
 * "name_Mark" plus the type, id or category its screen expects. A label that matches nothing adds
 * no fragment, so the fragment list can be shorter than the tab list.
 */
package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

public class BondBusinessTabActivity extends TradeTabBaseActivity {
    private int initialTab;

    public BondBusinessTabActivity() {
        // Tab 0 is the start tab unless init finds extras.
        this.initialTab = 0;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        this.indicatorMode = 1;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when "position" is absent, so a bundle without it also starts on
            // the first tab.
            this.initialTab = bundle.getInt("position");
        }
    }

    @Override
    public final int getInitialTab() {
        return this.initialTab;
    }

    @Override
    public final String getHeaderTitle() {
        return getString(R.string.TradeMenu_BondBusiness);
    }

    @Override
    public final int getTabArrayResId() {
        return R.array.BondBusinessMenu;
    }

    @Override
    public final void initFragments(ArrayList<Fragment> fragments) {
        Resources r = getResources();
        // Fragments are added in tab-name order, so each one lines up with its tab only while
        // every label matches a branch.
        for (String tabName : getTabNames()) {
            Bundle bundle = new Bundle();
            bundle.putString("name_Mark", tabName);
            if (tabName.equals(r.getString(R.string.BondBusinessMenu_ZQHG))) {
                // This tab gets id_Mark 0 and no type; the next three entrust tabs get type 1, 2
                // and 3.
                bundle.putInt("id_Mark", 0);
                Fragment intentionFragment = new BondEntrust();
                intentionFragment.setArguments(bundle);
                fragments.add(intentionFragment);
            } else if (tabName.equals(r.getString(R.string.BondBusinessMenu_ZYRK))) {
                bundle.putInt("type", 1);
                Fragment businessFragment = new BondEntrust();
                businessFragment.setArguments(bundle);
                fragments.add(businessFragment);
            } else if (tabName.equals(r.getString(R.string.BondBusinessMenu_ZYCK))) {
                bundle.putInt("type", 2);
                Fragment buySellFragment = new BondEntrust();
                buySellFragment.setArguments(bundle);
                fragments.add(buySellFragment);
            } else if (tabName.equals(r.getString(R.string.BondBusinessMenu_ZYNHG))) {
                bundle.putInt("type", 3);
                Fragment positionFragment = new BondEntrust();
                positionFragment.setArguments(bundle);
                fragments.add(positionFragment);
            } else if (tabName.equals(r.getString(R.string.BondBusinessMenu_ZYKCX))) {
                // Category 12458 is the same value BondBusinessMoreFragment sends for this entry.
                bundle.putInt("category", 12458);
                Fragment GRPositionFragment = new BondQueryFragment();
                GRPositionFragment.setArguments(bundle);
                fragments.add(GRPositionFragment);
            } else if (tabName.equals("更多")) {
                Fragment resourceManageTabFragment = new BondBusinessMoreFragment();
                // extraTabNames is passed as "moremenu", the key BondBusinessMoreFragment reads to
                // build its list.
                bundle.putStringArrayList("moremenu", this.extraTabNames);
                resourceManageTabFragment.setArguments(bundle);
                fragments.add(resourceManageTabFragment);
            }
        }
    }
}
