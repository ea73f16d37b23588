/*
 * Hosts the margin query screen. It reads hk_type from the intent, creates a MarginQueryFragment
 * for index 1 and configures the header by category. For most categories the header's right button
 * switches between two view modes and passes the new mode to the current table fragment.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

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

public class MarginQueryActivity extends TradeBaseFragmentActivity {
    private int hkType = 0;

    @Override
    protected void init(Bundle icicle) {
        // hkType is read before super.init, so it is set before base setup runs; it stays 0
        // without extras or when the key is missing.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.hkType = bundle.getInt("hk_type");
        }
        super.init(icicle);
    }

    @Override
    public final BaseFragment createFragment(int index) {
        BaseFragment fragment = null;
        switch (index) {
            case 1:
                fragment = new MarginQueryFragment();
                Bundle bundleSub = new Bundle();
                bundleSub.putInt("category", this.category);
                if (this.args != null) {
                    bundleSub.putBoolean("special_flag", this.args.getBoolean("special_flag", false));
                    bundleSub.putBoolean("CHOICE_TYPE", this.args.getBoolean("CHOICE_TYPE", false));
                }
                fragment.setArguments(bundleSub);
                break;
        }
        return fragment;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // These five categories, and 12416 only when hkType is 2, get flags 40 with no view-mode
        // image. All others pick flags by header style and show the card or list image.
        if (this.category == 12152 || this.category == 12154 || this.category == 12368
                || this.category == 12892 || this.category == 12370
                || (this.category == 12416 && this.hkType == 2)) {
            config.flags = 40;
        } else {
            if (AppConfig.isNewHeaderStyle()) {
                config.flags = 8232;
            } else {
                config.flags = 40;
            }
            this.viewMode = AppConfig2.getInstance().viewMode;
            if (this.viewMode == ViewMode.ORIGINAL) {
                config.rightImage = getResources().getDrawable(R.drawable.card);
            } else {
                config.rightImage = getResources().getDrawable(R.drawable.list);
            }
        }
        config.title = this.title;
        config.clickListener = this;
    }

    @Override
    public final boolean onHeaderClick(View v) {
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                finish();
                break;
            case 3:
                // For values 0 and 1 this flips the mode, so 0 gives 1 and 1 gives 0; the mode is
                // then read back from AppConfig2 rather than kept locally.
                AppConfig2.getInstance().setViewMode(1 - this.viewMode.value);
                this.viewMode = AppConfig2.getInstance().viewMode;
                if (this.viewMode == ViewMode.ORIGINAL) {
                    this.header.setRightImage(getResources().getDrawable(R.drawable.card));
                } else {
                    this.header.setRightImage(getResources().getDrawable(R.drawable.list));
                }
                // Only a table fragment takes the new mode; other fragments keep their layout.
                if (this.currentFragment != null && this.currentFragment instanceof TradeTableBaseFragment) {
                    ((TradeTableBaseFragment) this.currentFragment).setViewMode(this.viewMode);
                }
                break;
        }
        return false;
    }
}
