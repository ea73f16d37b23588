/*
 * Builds the tabs of an OTC query screen. initMenuItems picks the tab labels from the screen
 * title. createFragment maps the label at currentIndex to an OtcQueryFragment with a fixed
 * category code. A title that matches neither known string leaves menuItems null, and
 * createFragment then returns null. Each fragment it creates receives its category, the screen
 * title under name_Mark and the query style current at that moment.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.os.Bundle;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class OtcTabFragmentActivity extends TradeBaseNewFragmentActivity {
    @Override
    protected final void initMenuItems() {
        // Items that are already set are kept, so only the first call here can fill the list from
        // the title.
        if (this.menuItems == null) {
            if (this.title.equals(this.resources.getString(R.string.TradeQueryMenu_DRCX))) {
                this.menuItems = this.resources.getStringArray(R.array.TradeQueryMenu_DRCX_Menu);
            } else if (this.title.equals(this.resources.getString(R.string.TradeQueryMenu_LSCX))) {
                this.menuItems = this.resources.getStringArray(R.array.TradeQueryMenu_LSCX_Menu);
            }
        }
    }

    @Override
    public final BaseFragment createFragment(int i) {
        // A null or empty tab list yields no fragment.
        if (this.menuItems == null || this.menuItems.length == 0) {
            return null;
        }
        BaseFragment orderQueryFragment = null;
        Bundle bundle;
        // The tab is chosen by currentIndex. DRWT maps to 12702, DRCJ to 12704, LSWT to 12706 and
        // LSCJ to 12708.
        if (this.menuItems[this.currentIndex].equals(this.resources.getString(R.string.TradeQueryMenu_DRWT))) {
            orderQueryFragment = new OtcQueryFragment();
            bundle = new Bundle();
            bundle.putInt("category", 12702);
            bundle.putString("name_Mark", this.title);
            // The style's int value is copied now, so a later style change reaches only fragments
            // created afterwards.
            bundle.putInt("showstyle", AppConfig2.getInstance().queryStyle.value);
            orderQueryFragment.setArguments(bundle);
        } else if (this.menuItems[this.currentIndex].equals(this.resources.getString(R.string.TradeQueryMenu_DRCJ))) {
            orderQueryFragment = new OtcQueryFragment();
            bundle = new Bundle();
            bundle.putInt("category", 12704);
            bundle.putString("name_Mark", this.title);
            bundle.putInt("showstyle", AppConfig2.getInstance().queryStyle.value);
            orderQueryFragment.setArguments(bundle);
        } else if (this.menuItems[this.currentIndex].equals(this.resources.getString(R.string.TradeQueryMenu_LSWT))) {
            orderQueryFragment = new OtcQueryFragment();
            bundle = new Bundle();
            bundle.putInt("category", 12706);
            bundle.putString("name_Mark", this.title);
            bundle.putInt("showstyle", AppConfig2.getInstance().queryStyle.value);
            orderQueryFragment.setArguments(bundle);
        } else if (this.menuItems[this.currentIndex].equals(this.resources.getString(R.string.TradeQueryMenu_LSCJ))) {
            orderQueryFragment = new OtcQueryFragment();
            bundle = new Bundle();
            bundle.putInt("category", 12708);
            bundle.putString("name_Mark", this.title);
            bundle.putInt("showstyle", AppConfig2.getInstance().queryStyle.value);
            orderQueryFragment.setArguments(bundle);
        }
        // A label that matches none of the four leaves this null.
        return orderQueryFragment;
    }
}
