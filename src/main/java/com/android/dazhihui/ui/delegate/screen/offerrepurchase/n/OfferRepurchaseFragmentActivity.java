/*
 * Hosts the offer-repurchase query and holdings screens, choosing one fragment from the
 * "name_Mark" menu name. readArguments stores the name, and createFragment maps it to a fragment
 * plus a numeric category. configureHeader and switchFragment set the header's right image for the
 * list/card toggle. Tapping that image flips the shared view mode in AppConfig2 and pushes the new
 * mode to the current table fragment.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class OfferRepurchaseFragmentActivity extends TradeBaseFragmentActivity {
    /** The menu name the screen was opened with ("name_Mark"). */
    private String menuName;

    @Override
    public final void readArguments(Bundle extras) {
        // Defaults to "", so the equals checks elsewhere never see null.
        this.menuName = extras.getString("name_Mark", "");
    }

    @Override
    public final void switchFragment(int index) {
        super.switchFragment(index);
        // The holdings fragment never shows the toggle image; the others show card in ORIGINAL
        // mode and list otherwise.
        if (AppConfig.isSupportListSwitch()) {
            if ((this.currentFragment instanceof OfferRepurchaseHoldFragment)) {
                this.header.setRightImage(null);
            } else if (this.viewMode == ViewMode.ORIGINAL) {
                this.header.setRightImage(getResources().getDrawable(R.drawable.card));
            } else {
                this.header.setRightImage(getResources().getDrawable(R.drawable.list));
            }
        }
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // The toggle appears only when list switching is supported and the screen is not the
        // holdings menu.
        if (!AppConfig.isSupportListSwitch() || this.menuName.equals(getResources().getString(R.string.OfferRepurchaseMenu_CC))) {
            config.flags = 40;
        } else {
            config.flags = 8232;
            if (this.viewMode == ViewMode.ORIGINAL) {
                config.rightImage = getResources().getDrawable(R.drawable.card);
            } else {
                config.rightImage = getResources().getDrawable(R.drawable.list);
            }
        }
        config.title = this.menuName;
        config.clickListener = this;
    }

    @Override
    public final boolean onHeaderClick(View v) {
        int id = ((Integer) v.getTag()).intValue();
        if (id == 0) {
            finish();
        } else if (id == 3) {
            // 1 - value turns 0 into 1 and 1 into 0. The mode is then read back from AppConfig2 so
            // the field matches the stored setting.
            AppConfig2.getInstance().setViewMode(1 - this.viewMode.value);
            this.viewMode = AppConfig2.getInstance().viewMode;
            if (this.viewMode == ViewMode.ORIGINAL) {
                this.header.setRightImage(getResources().getDrawable(R.drawable.card));
            } else {
                this.header.setRightImage(getResources().getDrawable(R.drawable.list));
            }
            // Only table fragments receive the new mode.
            if (this.currentFragment != null && (this.currentFragment instanceof TradeTableBaseFragment)) {
                ((TradeTableBaseFragment) this.currentFragment).setViewMode(this.viewMode);
            }
        }
        return false;
    }

    @Override
    public final BaseFragment createFragment(int menuIndex) {
        // A menu name that matches none of the branches returns null.
        BaseFragment fragment = null;
        Bundle bundle = new Bundle();
        if (this.menuName.equals(getResources().getString(R.string.OfferRepurchaseMenu_CC))) {
            fragment = new OfferRepurchaseHoldFragment();
            bundle.putInt("category", 12410);
            fragment.setArguments(bundle);
        } else if (this.menuName.equals(getResources().getString(R.string.OfferRepurchaseMenu_CD))) {
            fragment = new OfferRepurchaseQueryFragment();
            bundle.putInt("category", 12286);
            fragment.setArguments(bundle);
        } else if (this.menuName.equals(getResources().getString(R.string.OfferRepurchaseMenu_ZYQMXCX))) {
            fragment = new OfferRepurchaseQueryFragment();
            bundle.putInt("category", 12210);
            fragment.setArguments(bundle);
        } else if (this.menuName.equals(getResources().getString(R.string.OfferRepurchaseMenu_ZDZQHYCX))) {
            fragment = new OfferRepurchaseQueryFragment();
            bundle.putInt("category", 12194);
            fragment.setArguments(bundle);
        } else if (this.menuName.equals(getResources().getString(R.string.OfferRepurchaseMenu_YYTQZZCX))) {
            fragment = new OfferRepurchaseQueryFragment();
            bundle.putInt("category", 12418);
            fragment.setArguments(bundle);
        } else if (this.menuName.equals(getResources().getString(R.string.OfferRepurchaseMenu_DRCX))) {
            fragment = new OfferRepurchaseQueryFragment();
            bundle.putInt("category", 12340);
            fragment.setArguments(bundle);
        } else if (this.menuName.equals(getResources().getString(R.string.OfferRepurchaseMenu_LSCX))) {
            fragment = new OfferRepurchaseQueryFragment();
            bundle.putInt("category", 12290);
            bundle.putString("name_Mark", this.menuName);
            fragment.setArguments(bundle);
        } else if (this.menuName.equals(getResources().getString(R.string.OfferRepurchaseMenu_LSCJ))) {
            fragment = new OfferRepurchaseQueryFragment();
            bundle.putInt("category", 12290);
            bundle.putString("name_Mark", this.menuName);
            fragment.setArguments(bundle);
        }
        return fragment;
    }
}
