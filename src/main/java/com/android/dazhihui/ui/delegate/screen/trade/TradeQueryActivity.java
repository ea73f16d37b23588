/*
 * Hosts a single trade query screen. createFragment builds a TradeQueryFragment for screen id 1
 * and hands it the inherited category. The header shows the inherited title and a right-hand image
 * that matches the current view mode. Tapping that header button flips the view mode stored in
 * AppConfig2, swaps the image, and pushes the new mode into the current fragment when it is a
 * table fragment.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class TradeQueryActivity extends TradeBaseFragmentActivity {
    @Override
    public final BaseFragment createFragment(int screenId) {
        // Only screen id 1 is known; every other id yields null, so callers must ask for id 1 to
        // get a fragment.
        switch (screenId) {
            case 1:
                TradeQueryFragment pFragment = new TradeQueryFragment();
                Bundle args = new Bundle();
                args.putInt("category", this.category);
                pFragment.setArguments(args);
                return pFragment;
            default:
                return null;
        }
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        // 8232 is the plain flag set 40 with the 8192 bit added, and it is used only when list
        // switching is supported.
        headerConfig.flags = AppConfig.isSupportListSwitch() ? 8232 : 40;
        headerConfig.title = this.title;
        if (this.viewMode == ViewMode.ORIGINAL) {
            headerConfig.rightImage = getResources().getDrawable(R.drawable.card);
        } else {
            headerConfig.rightImage = getResources().getDrawable(R.drawable.list);
        }
        headerConfig.clickListener = this;
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // Tag 0 closes the screen and tag 3 toggles the view mode; other tags are ignored, and
        // every path returns false.
        switch (((Integer) view.getTag()).intValue()) {
            case 0:
                finish();
                break;
            case 3:
                // Toggle between the two list display modes
                AppConfig2 dSettings = AppConfig2.getInstance();
                // Assumes the mode value is 0 or 1, so 1 - value turns 0 into 1 and 1 into 0. The
                // activity then reads the mode back from AppConfig2 so that its field and the
                // stored setting agree.
                dSettings.setViewMode(1 - this.viewMode.value);
                this.viewMode = dSettings.viewMode;
                if (this.viewMode == ViewMode.ORIGINAL) {
                    this.header.setRightImage(getResources().getDrawable(R.drawable.card));
                } else {
                    this.header.setRightImage(getResources().getDrawable(R.drawable.list));
                }
                BaseFragment pFragment = this.currentFragment;
                if (pFragment != null && (pFragment instanceof TradeTableBaseFragment)) {
                    ((TradeTableBaseFragment) pFragment).setViewMode(this.viewMode);
                    return false;
                }
                return false;
        }
        return false;
    }
}
