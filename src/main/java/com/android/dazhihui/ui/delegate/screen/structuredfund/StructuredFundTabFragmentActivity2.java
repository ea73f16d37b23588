/*
 * Supplies the tabs of a trade query screen. initMenuItems picks a tab-title array from resources
 * by comparing the screen title with two resource strings. createFragment maps the selected tab
 * title to a TradeQueryFragment whose arguments carry a numeric category and the screen title. It
 * reads the tab from currentIndex, not from its position argument, so menuItems and currentIndex
 * must be set before it is called.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.screen.BaseFragment;

public class StructuredFundTabFragmentActivity2 extends TradeBaseNewFragmentActivity {
    @Override
    protected final void initMenuItems() {
        // An array that is already present is kept, so repeated calls change nothing.
        if (this.menuItems == null) {
            // title must be non-null here; when it matches neither string, menuItems stays null
            // and createFragment returns null for every tab.
            if (this.title.equals(this.resources.getString(R.string.FJJJMENU_DRCX))) {
                this.menuItems = this.resources.getStringArray(R.array.TradeFjjjQueryMenu_DRCX_Menu);
            } else if (this.title.equals(this.resources.getString(R.string.FJJJMENU_LSCX))) {
                this.menuItems = this.resources.getStringArray(R.array.TradeFjjjQueryMenu_LSCX_Menu);
            }
        }
    }

    @Override
    public final BaseFragment createFragment(int position) {
        BaseFragment fragment;
        // Guards the array lookup below; currentIndex must also be within the array's bounds.
        if (this.menuItems == null || this.menuItems.length == 0) {
            return null;
        }
        Bundle bundle = new Bundle();
        // The fragment is picked by the currently selected menu title, each with its own query category
        if (this.menuItems[this.currentIndex].equals(getResources().getString(R.string.FJJJMENU_DRCJ))) {
            fragment = new TradeQueryFragment();
            // The four branches differ only in the category number, and each passes the screen
            // title as name_Mark.
            bundle.putInt("category", 12914);
            bundle.putString("name_Mark", this.title);
            fragment.setArguments(bundle);
        } else if (this.menuItems[this.currentIndex].equals(getResources().getString(R.string.FJJJMENU_DRWT))) {
            fragment = new TradeQueryFragment();
            bundle.putInt("category", 12912);
            bundle.putString("name_Mark", this.title);
            fragment.setArguments(bundle);
        } else if (this.menuItems[this.currentIndex].equals(getResources().getString(R.string.FJJJMENU_LSCJ))) {
            fragment = new TradeQueryFragment();
            bundle.putInt("category", 12920);
            bundle.putString("name_Mark", this.title);
            fragment.setArguments(bundle);
        } else if (this.menuItems[this.currentIndex].equals(getResources().getString(R.string.FJJJMENU_LSWT))) {
            fragment = new TradeQueryFragment();
            bundle.putInt("category", 12918);
            bundle.putString("name_Mark", this.title);
            fragment.setArguments(bundle);
        } else {
            // A tab title outside the four known strings yields no fragment.
            fragment = null;
        }
        return fragment;
    }
}
