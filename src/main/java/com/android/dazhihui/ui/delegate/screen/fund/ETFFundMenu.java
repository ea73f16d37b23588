/*
 * Makes one tab per name of R.array.ETFFundMenu, with the name the opener passes choosing the
 * first tab shown. Each name becomes a fragment: "更多" becomes a FundMoreFragment listing the extra
 * names, and a known ETF name becomes an ETFFundEntrust given that function's id_Mark. A name that
 * is neither adds no fragment. selectedName is read in init before super.init, so that it is in
 * place whenever getInitialTab is asked.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.FundMoreFragment;

import java.util.ArrayList;

/**
 * ETF基金: a tab for each ETF function of R.array.ETFFundMenu (the ones past the fourth under
 * "更多"). The opener may name the tab to show first ("name").
 */
public class ETFFundMenu extends TradeTabBaseActivity {
    private String selectedName;

    @Override
    public void init(Bundle savedInstanceState) {
        // Set before super.init, together with selectedName.
        indicatorMode = 1;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedName = bundle.getString("name");
        }
        super.init(savedInstanceState);
    }

    @Override
    public int getInitialTab() {
        String[] names = getTabNames();
        // With no name given the loop stops at once; no match falls back to tab 0. E.g. a name
        // equal to names[2] gives tab 2.
        for (int i = 0; selectedName != null && i < names.length; i++) {
            if (selectedName.equals(names[i])) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public final String getHeaderTitle() {
        return getResources().getString(R.string.TradeMenu_ETFFund);
    }

    @Override
    public final int getTabArrayResId() {
        return R.array.ETFFundMenu;
    }

    @Override
    public final void initFragments(ArrayList<Fragment> fragments) {
        Resources res = getResources();
        // The ETF function of each tab, by its name (the same id_Mark FundMoreFragment gives).
        int[] names = {R.string.ETFFundMenu_SingleMarketBuy, R.string.ETFFundMenu_SingleMarketSell,
                R.string.ETFFundMenu_CrossMarketBuy, R.string.ETFFundMenu_CrossMarketSell,
                R.string.ETFFundMenu_CrossBorderBuy, R.string.ETFFundMenu_CrossBorderSell,
                R.string.ETFFundMenu_CurrencyBuy, R.string.ETFFundMenu_CurrencySell, R.string.ETFFundMenu_CashRG};
        // marks is parallel to names and skips 6: CurrencyBuy at index 6 gets 7, which
        // ETFFundEntrust turns into entrust mode 0 (purchase).
        int[] marks = {0, 1, 2, 3, 4, 5, 7, 8, 9};
        for (String item : getTabNames()) {
            // A fresh bundle per tab, so no tab shares another's arguments.
            Bundle bundle = new Bundle();
            if (item.equals("更多")) {
                FundMoreFragment more = new FundMoreFragment();
                // The names past the fourth that the base class set aside for this tab.
                bundle.putStringArrayList("moremenu", extraTabNames);
                bundle.putInt("type", 1);
                more.setArguments(bundle);
                fragments.add(more);
                continue;
            }
            for (int i = 0; i < names.length; i++) {
                if (item.equals(res.getString(names[i]))) {
                    ETFFundEntrust entrust = new ETFFundEntrust();
                    // E.g. the tab CrossMarketSell, index 3, gets id_Mark 3 (sell).
                    bundle.putInt("id_Mark", marks[i]);
                    bundle.putString("name_Mark", item);
                    entrust.setArguments(bundle);
                    fragments.add(entrust);
                    // Only the first matching name makes a fragment.
                    break;
                }
            }
        }
    }
}
