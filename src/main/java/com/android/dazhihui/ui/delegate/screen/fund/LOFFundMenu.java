/*
 * Builds the LOF fund tab screen: each tab name from the LOFFundMenu array is matched against
 * string resources to create that tab's fragment. Purchase, subscribe and redeem tabs each get a
 * LOFFundEntrust whose "id_Mark" selects its mode and whose "name_Mark" carries the tab name. Two
 * pairs of resource names map to FundMS with marks 70 and 71, and the literal "更多" gets a
 * FundMoreFragment listing extraTabNames. A name matching none of these adds no fragment, so there
 * can be fewer fragments than tab names.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.FundMoreFragment;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

/**
 * LOF基金
 */
public class LOFFundMenu extends TradeTabBaseActivity {

    @Override
    public void init(Bundle savedInstanceState) {
        // Assigned before super.init so it is already set when the base setup runs.
        indicatorMode = 1;
        super.init(savedInstanceState);
    }

    @Override
    public final String getHeaderTitle() {
        return getResources().getString(R.string.TradeMenu_LOFFund);
    }

    @Override
    public final int getTabArrayResId() {
        return R.array.LOFFundMenu;
    }

    @Override
    public final void initFragments(ArrayList<Fragment> fragments) {
        Resources res = getResources();
        String[] items = getTabNames();

        for (String item : items) {
            Bundle bundle = new Bundle();
            if (item.equals(res.getString(R.string.LOFFundMenu_SingleMarketBuy))) {
                LOFFundEntrust entrust = new LOFFundEntrust();
                // The id_Mark values must match LOFFundEntrust's modes: 0 purchase, 2 subscribe, 1
                // redeem.
                bundle.putInt("id_Mark", 0);
                bundle.putString("name_Mark", res.getString(R.string.LOFFundMenu_SingleMarketBuy));
                entrust.setArguments(bundle);
                fragments.add(entrust);
            } else if (item.equals(res.getString(R.string.LOFFundMenu_SingleMarketCall))) {
                LOFFundEntrust entrust = new LOFFundEntrust();
                bundle.putInt("id_Mark", 2);
                bundle.putString("name_Mark", res.getString(R.string.LOFFundMenu_SingleMarketCall));
                entrust.setArguments(bundle);
                fragments.add(entrust);
            } else if (item.equals(res.getString(R.string.LOFFundMenu_SingleMarketSell))) {
                LOFFundEntrust entrust = new LOFFundEntrust();
                bundle.putInt("id_Mark", 1);
                bundle.putString("name_Mark", res.getString(R.string.LOFFundMenu_SingleMarketSell));
                entrust.setArguments(bundle);
                fragments.add(entrust);
            } else if (item.equals(res.getString(R.string.HZ_JJFC))
                    || item.equals(res.getString(R.string.LOFFundMenu_JJFC))) {
                // Both names of this pair open the same FundMS screen, marked 70; the next pair
                // uses 71.
                FundMS fundMS = new FundMS();
                bundle.putInt("mark", 70);
                fundMS.setArguments(bundle);
                fragments.add(fundMS);
            }else if (item.equals(res.getString(R.string.HZ_JJHB))
                    || item.equals(res.getString(R.string.LOFFundMenu_JJHB))) {
                FundMS fundMS = new FundMS();
                bundle.putInt("mark", 71);
                fundMS.setArguments(bundle);
                fragments.add(fundMS);
            } else if (item.equals("更多")) {
                FundMoreFragment fundMoreFragment = new FundMoreFragment();
                bundle.putStringArrayList("moremenu", extraTabNames);
                // Only under flag 8657 is "type" set to 2; otherwise the key is absent.
                if(AppConfig.getFlag() == 8657) {
                    bundle.putInt("type", 2);
                }
                fundMoreFragment.setArguments(bundle);
                fragments.add(fundMoreFragment);
            }
        }
    }
}
