/*
 * Runs a tabbed query screen whose tab labels depend on the screen title, creating a query
 * fragment for the selected tab. initMenuItems loads one of two string arrays into menuItems when
 * it is still unset. createFragment then matches the label at currentIndex against four resource
 * strings and builds a TradeQueryFragment. Each label maps to two "category" values, chosen by
 * AppConfig's list show mode, and the title is passed as "name_Mark". The fields title, resources,
 * menuItems and currentIndex are inherited from the base activity.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.screen.BaseFragment;

public class TechnologyTabFragmentActivity extends TradeBaseNewFragmentActivity{
    @Override
    protected final void initMenuItems() {
        // A preset menuItems is kept; a title matching neither resource leaves it null, and
        // createFragment then returns null.
        if (this.menuItems == null) {
            if (this.title.equals(this.resources.getString(R.string.TradeQueryMenu_DRCX))) {
                this.menuItems = this.resources.getStringArray(R.array.TradeQueryMenu_DRCX_Menu);
            } else if (this.title.equals(this.resources.getString(R.string.TradeQueryMenu_LSCX))) {
                this.menuItems = this.resources.getStringArray(R.array.TradeQueryMenu_LSCX_Menu);
            }
        }
    }

    @Override
    public final BaseFragment createFragment(int position) {
        BaseFragment newFragment = null;
        if (this.menuItems == null || this.menuItems.length == 0) {
            return null;
        }
        // Example: when the current label equals TradeQueryMenu_DRCJ and list mode is 0, the
        // fragment gets category 22066; in any other mode it gets 11140.
        if (this.menuItems[this.currentIndex].equals(this.resources.getString(R.string.TradeQueryMenu_DRCJ))) {
            if (com.android.dazhihui.util.AppConfig.getListShowMode() == 0) {
                newFragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 22066);
                bundle.putString("name_Mark", this.title);
                newFragment.setArguments(bundle);
            } else {
                newFragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 11140);
                bundle.putString("name_Mark", this.title);
                newFragment.setArguments(bundle);
            }
        } else if (this.menuItems[this.currentIndex].equals(this.resources.getString(R.string.TradeQueryMenu_DRWT))) {
            if (com.android.dazhihui.util.AppConfig.getListShowMode() == 0) {
                newFragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 22064);
                bundle.putString("name_Mark", this.title);
                newFragment.setArguments(bundle);
            } else {
                newFragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 11134);
                bundle.putString("name_Mark", this.title);
                newFragment.setArguments(bundle);
            }
        } else if (this.menuItems[this.currentIndex].equals(this.resources.getString(R.string.TradeQueryMenu_LSCJ))) {
            if (com.android.dazhihui.util.AppConfig.getListShowMode() == 0) {
                newFragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 4);
                bundle.putString("name_Mark", this.title);
                newFragment.setArguments(bundle);
            } else {
                newFragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 11142);
                bundle.putString("name_Mark", this.title);
                newFragment.setArguments(bundle);
            }
        } else if (this.menuItems[this.currentIndex].equals(this.resources.getString(R.string.TradeQueryMenu_LSWT))) {
            if (com.android.dazhihui.util.AppConfig.getListShowMode() == 0) {
                newFragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 3);
                bundle.putString("name_Mark", this.title);
                newFragment.setArguments(bundle);
            } else {
                newFragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 11136);
                bundle.putString("name_Mark", this.title);
                newFragment.setArguments(bundle);
            }
        }
        // A label that matches none of the four strings yields null.
        return newFragment;
    }
}
