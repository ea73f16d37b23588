/*
 * Picks one of two menu sets by screen title and builds a TradeQueryFragment for the selected menu
 * entry. initMenuItems fills menuItems from the string array whose title matches. createFragment
 * then compares the entry at currentIndex with four menu labels to choose the query category. Each
 * fragment gets that category, the title as name_Mark, and the list style current at build time as
 * showstyle. Both branches on getListShowMode build identical arguments, so that mode does not
 * change the result.
 */
package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.os.Bundle;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.util.AppConfig;

/**
 * Query screen for today's or past records; title picks which menu set is used.
 */
public class NationalDebtTabFragmentActivity extends TradeBaseNewFragmentActivity {
    @Override
    protected final void initMenuItems() {
        // Menus load once; a title matching neither entry leaves menuItems null, so
        // createFragment returns null.
        if (menuItems == null) {
            // The title must equal one of the two menu title strings exactly: TradeQueryMenu_DRCX
            // loads the DRCX menu and TradeQueryMenu_LSCX the LSCX menu.
            if (title.equals(resources.getString(R.string.TradeQueryMenu_DRCX))) {
                menuItems = resources.getStringArray(R.array.TradeQueryMenu_DRCX_Menu);
            } else if (title.equals(resources.getString(R.string.TradeQueryMenu_LSCX))) {
                menuItems = resources.getStringArray(R.array.TradeQueryMenu_LSCX_Menu);
            }
        }
    }

    @Override
    public final BaseFragment createFragment(int position) {
        // A null or empty menu gives no fragment. The entry is read at currentIndex, and the
        // position argument is not used.
        if (menuItems == null || menuItems.length == 0) return null;

        BaseFragment fragment = null;
        // Each label maps to one category: DRCJ 11140, DRWT 11134, LSCJ 11142, LSWT 11136. An
        // entry matching none of them leaves fragment null, and null is returned.
        if (menuItems[currentIndex].equals(resources.getString(R.string.TradeQueryMenu_DRCJ))) {
            if (AppConfig.getListShowMode() == 0) {
                fragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 11140);
                bundle.putString("name_Mark", title);
                // The style value is read when the fragment is built, so a style change made later
                // reaches only fragments built after it.
                bundle.putInt("showstyle", AppConfig2.getInstance().queryStyle.value);
                fragment.setArguments(bundle);
            } else {
                fragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 11140);
                bundle.putString("name_Mark", title);
                bundle.putInt("showstyle", AppConfig2.getInstance().queryStyle.value);
                fragment.setArguments(bundle);
            }
        } else if (menuItems[currentIndex].equals(resources.getString(R.string.TradeQueryMenu_DRWT))) {
            if (AppConfig.getListShowMode() == 0) {
                fragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                // Same arguments as the DRCJ entry, apart from category 11134.
                bundle.putInt("category", 11134);
                bundle.putString("name_Mark", title);
                bundle.putInt("showstyle", AppConfig2.getInstance().queryStyle.value);
                fragment.setArguments(bundle);
            } else {
                fragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 11134);
                bundle.putString("name_Mark", title);
                bundle.putInt("showstyle", AppConfig2.getInstance().queryStyle.value);
                fragment.setArguments(bundle);
            }
        } else if (menuItems[currentIndex].equals(resources.getString(R.string.TradeQueryMenu_LSCJ))) {
            if (AppConfig.getListShowMode() == 0) {
                fragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                // Same arguments again, apart from category 11142.
                bundle.putInt("category", 11142);
                bundle.putString("name_Mark", title);
                bundle.putInt("showstyle", AppConfig2.getInstance().queryStyle.value);
                fragment.setArguments(bundle);
            } else {
                fragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 11142);
                bundle.putString("name_Mark", title);
                bundle.putInt("showstyle", AppConfig2.getInstance().queryStyle.value);
                fragment.setArguments(bundle);
            }
        } else if (menuItems[currentIndex].equals(resources.getString(R.string.TradeQueryMenu_LSWT))) {
            if (AppConfig.getListShowMode() == 0) {
                fragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                // Same arguments again, apart from category 11136.
                bundle.putInt("category", 11136);
                bundle.putString("name_Mark", title);
                bundle.putInt("showstyle", AppConfig2.getInstance().queryStyle.value);
                fragment.setArguments(bundle);
            } else {
                fragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 11136);
                bundle.putString("name_Mark", title);
                bundle.putInt("showstyle", AppConfig2.getInstance().queryStyle.value);
                fragment.setArguments(bundle);
            }
        }
        return fragment;
    }
}
