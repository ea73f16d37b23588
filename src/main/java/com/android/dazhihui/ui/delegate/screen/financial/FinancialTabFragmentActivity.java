/*
 * A tabbed screen for financial queries. initMenuItems picks the tab labels by matching the title
 * against two menu strings. createFragment maps the selected tab's label to a
 * FinancialQueryFragment with a fixed category, and FinancialQueryFragment's createConfig and
 * decorateRequest handle each of these categories.
 */
package com.android.dazhihui.ui.delegate.screen.financial;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 理财页面
 *
 */
public class FinancialTabFragmentActivity extends TradeBaseNewFragmentActivity {

    @Override
    protected final void initMenuItems() {
        // Loads the items only once. A title matching neither string leaves menuItems null, and
        // createFragment then returns null.
        if (menuItems == null) {
            if (title.equals(resources.getString(R.string.Financial_DRCX))) {
                menuItems = resources.getStringArray(R.array.TradeQueryMenu_DRCX_Menu);
            } else if (title.equals(resources.getString(R.string.Financial_LSCX))) {
                menuItems = resources.getStringArray(R.array.TradeQueryMenu_LSCX_Menu);
            }

        }

    }

    @Override
    public final BaseFragment createFragment(int position) {
        BaseFragment fragment = null;

        if (menuItems == null || menuItems.length == 0) {
            return null;
        }
        // Compares the label at currentIndex with four strings, and each match gets a new fragment
        // with its own category bundle. A label matching none of them returns null.
        if (menuItems[currentIndex].equals(resources.getString(R.string.TradeQueryMenu_DRCJ))) {
            fragment = new FinancialQueryFragment();
            Bundle b = new Bundle();
            b.putInt("category", 12624);
            fragment.setArguments(b);
        } else if (menuItems[currentIndex].equals(resources.getString(R.string.TradeQueryMenu_DRWT))) {
            fragment = new FinancialQueryFragment();
            Bundle b = new Bundle();
            b.putInt("category", 12614);
            fragment.setArguments(b);
        } else if (menuItems[currentIndex].equals(resources.getString(R.string.TradeQueryMenu_LSCJ))) {
            fragment = new FinancialQueryFragment();
            Bundle b = new Bundle();
            b.putInt("category", 12626);
            fragment.setArguments(b);
        } else if (menuItems[currentIndex].equals(resources.getString(R.string.TradeQueryMenu_LSWT))) {
            fragment = new FinancialQueryFragment();
            Bundle b = new Bundle();
            b.putInt("category", 12618);
            fragment.setArguments(b);
        }
        return fragment;

    }
}
