/*
 * Tabbed cancel screen whose title and tab array come from resources. initFragments walks the tab
 * names and adds an OfferRepurchaseQueryFragment with category 12286 for the SBCD tab and 12406
 * for the YYCX tab.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

public class OfferRepurchaseTabCancelActivity extends TradeTabBaseActivity {
    @Override // com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity
    public final String getHeaderTitle() {
        return getResources().getString(R.string.OfferRepurchaseMenu_CD);
    }

    @Override // com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity
    public final int getTabArrayResId() {
        return R.array.OfferRepurchaseMenuCancelMenu;
    }

    @Override // com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity
    public final void initFragments(ArrayList<Fragment> fragments) {
        Resources resources = getResources();
        // Fragments are added in tab order. A tab name that matches neither string adds nothing,
        // so the list can be shorter than the tabs. No name_Mark is set, so each fragment's
        // markName is empty.
        for (String tab : getTabNames()) {
            if (tab.equals(resources.getString(R.string.OfferRepurchaseMenu_SBCD))) {
                Bundle bundle = new Bundle();
                bundle.putInt("category", 12286);
                OfferRepurchaseQueryFragment fragment = new OfferRepurchaseQueryFragment();
                fragment.setArguments(bundle);
                fragments.add(fragment);
            } else if (tab.equals(resources.getString(R.string.OfferRepurchaseMenu_YYCX))) {
                Bundle bundle = new Bundle();
                bundle.putInt("category", 12406);
                OfferRepurchaseQueryFragment fragment = new OfferRepurchaseQueryFragment();
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
    }
}
