/*
 * Tab activity for CashBao entrust queries. initMenuItems fills the tab labels from a string array
 * only when the activity title matches one string resource. createFragment then returns a
 * CashBaoQueryFragment for the tab at currentIndex, configured with category 12454.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class CashBaoTabFragmentActivity extends TradeBaseNewFragmentActivity {
    @Override
    protected final void initMenuItems() {
        // Assigns only while menuItems is still null, so it fills the labels at most once. title
        // must be non-null, and for any other title menuItems stays null.
        if (this.menuItems == null && this.title.equals(resources.getString(R.string.CashBaoMenu_XJBWTCX))) {
            this.menuItems = resources.getStringArray(R.array.CashBaoQueryMenu_WTCX_Menu);
        }
    }

    @Override
    public final BaseFragment createFragment(int i) {
        BaseFragment baseFragment = null;
        // Without menu items there is no tab label to match, so no fragment is made.
        if (this.menuItems == null) {
            return null;
        }
        if (this.menuItems[this.currentIndex].equals(resources.getString(R.string.CashBaoMenu_XJBDRWTCX))) {
            BaseFragment todayFragment = new CashBaoQueryFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("category", 12454);
            bundle.putString("title", this.menuItems[this.currentIndex]);
            todayFragment.setArguments(bundle);
            return todayFragment;
        }
        // The history tab differs from the same-day tab only by History_Mark set to true. A label
        // matching neither resource leaves baseFragment null, and null is returned.
        if (this.menuItems[this.currentIndex].equals(resources.getString(R.string.CashBaoMenu_XJBLSWTCX))) {
            baseFragment = new CashBaoQueryFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("category", 12454);
            bundle.putString("title", this.menuItems[this.currentIndex]);
            bundle.putBoolean("History_Mark", true);
            baseFragment.setArguments(bundle);
        }
        return baseFragment;
    }
}
