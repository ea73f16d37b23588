/*
 * Builds the tabs of a margin query screen. initMenuItems chooses the tab labels from the screen
 * title, and createFragment turns the label at the current index into a MarginQueryFragment whose
 * arguments carry a query category and two flags copied from the launch extras.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class MarginTabFragmentActivity extends TradeBaseNewFragmentActivity {
    @Override
    protected final void initMenuItems() {
        // Labels are chosen only once; a title matching neither query menu string leaves them
        // null, and createFragment then returns null.
        if (this.menuItems == null) {
            if (this.title.equals(this.resources.getString(R.string.MarginCommonQueryMenu_DRCX))) {
                this.menuItems = this.resources.getStringArray(R.array.MarginQueryMenu_DRCX_Menu);
            } else if (this.title.equals(this.resources.getString(R.string.MarginCommonQueryMenu_LSCX))) {
                this.menuItems = this.resources.getStringArray(R.array.MarginQueryMenu_LSCX_Menu);
            }
        }
    }

    @Override
    public final BaseFragment createFragment(int pos) {
        if (this.menuItems == null || this.menuItems.length == 0) {
            return null;
        }
        // A new fragment is built on each call. The four labels map to categories 12142, 12138,
        // 12146 and 12144; a label matching none still yields a fragment, with an empty arguments
        // bundle.
        BaseFragment marginQueryFragment = new MarginQueryFragment();
        Bundle bundle = new Bundle();
        // The label at this.currentIndex, not the pos argument, decides the query category.
        if (this.menuItems[this.currentIndex].equals(getString(R.string.MarginCommonQueryMenu_DRCJ))) {
            bundle.putInt("category", 12142);
            // Both flags default to false when absent from the extras, and are left out of the
            // arguments entirely when there are no extras.
            if (this.extras != null) {
                bundle.putBoolean("special_flag", this.extras.getBoolean("special_flag", false));
                bundle.putBoolean("CHOICE_TYPE", this.extras.getBoolean("CHOICE_TYPE", false));
            }
        } else if (this.menuItems[this.currentIndex].equals(getString(R.string.MarginCommonQueryMenu_DRWT))) {
            bundle.putInt("category", 12138);
            if (this.extras != null) {
                bundle.putBoolean("special_flag", this.extras.getBoolean("special_flag", false));
                bundle.putBoolean("CHOICE_TYPE", this.extras.getBoolean("CHOICE_TYPE", false));
            }
        } else if (this.menuItems[this.currentIndex].equals(getString(R.string.MarginCommonQueryMenu_LSCJ))) {
            bundle.putInt("category", 12146);
            if (this.extras != null) {
                bundle.putBoolean("special_flag", this.extras.getBoolean("special_flag", false));
                bundle.putBoolean("CHOICE_TYPE", this.extras.getBoolean("CHOICE_TYPE", false));
            }
        } else if (this.menuItems[this.currentIndex].equals(getString(R.string.MarginCommonQueryMenu_LSWT))) {
            bundle.putInt("category", 12144);
            if (this.extras != null) {
                bundle.putBoolean("special_flag", this.extras.getBoolean("special_flag", false));
                bundle.putBoolean("CHOICE_TYPE", this.extras.getBoolean("CHOICE_TYPE", false));
            }
        }
        marginQueryFragment.setArguments(bundle);
        return marginQueryFragment;
    }
}
