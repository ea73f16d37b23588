/*
 * Tabbed fund query screen: initMenuItems picks the tab label array from the screen title.
 * createFragment maps the label at currentIndex to a FundQueryFragment configured by a "category"
 * argument.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class FundTabFragmentActivity extends TradeBaseNewFragmentActivity{

    @Override
    protected final void initMenuItems() {
        // Fills menuItems only once; a title that matches neither the daily nor the history query
        // leaves it null.
        if (this.menuItems == null) {
            if (title.equals(this.resources.getString(R.string.TradeQueryMenu_DRCX))) {
                this.menuItems = this.resources.getStringArray(R.array.TradeQueryMenu_DRCX_Menu);
            } else if (title.equals(this.resources.getString(R.string.TradeQueryMenu_LSCX))) {
                this.menuItems = this.resources.getStringArray(R.array.TradeQueryMenu_LSCX_Menu);
            }
        }
    }

    @Override
    public final BaseFragment createFragment(int position) {
        // Returns null when there are no tabs, and also when the current label matches none of the
        // four known labels.
        if (this.menuItems == null || this.menuItems.length == 0) {
            return null;
        }
        BaseFragment baseFragment = null;
        // The tab is chosen by currentIndex; daily fills use category 5, daily orders 1, history
        // fills 11912 and history orders 11908, each set on a fresh Bundle.
        if (this.menuItems[currentIndex].equals(this.resources.getString(R.string.TradeQueryMenu_DRCJ))) {
            baseFragment = new FundQueryFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("category", 5);
            baseFragment.setArguments(bundle);
        }else if (this.menuItems[currentIndex].equals(this.resources.getString(R.string.TradeQueryMenu_DRWT))) {
            baseFragment = new FundQueryFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("category", 1);
            baseFragment.setArguments(bundle);
        }  else if (this.menuItems[currentIndex].equals(this.resources.getString(R.string.TradeQueryMenu_LSCJ))) {
            baseFragment = new FundQueryFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("category", 11912);
            baseFragment.setArguments(bundle);
        }  else if (this.menuItems[currentIndex].equals(this.resources.getString(R.string.TradeQueryMenu_LSWT))) {
            baseFragment = new FundQueryFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("category", 11908);
            baseFragment.setArguments(bundle);
        }  else {
            return baseFragment;
        }
        return baseFragment;
    }

}
