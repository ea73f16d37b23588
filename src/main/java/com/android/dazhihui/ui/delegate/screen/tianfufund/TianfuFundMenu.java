/*
 * Runs a tabbed trade screen whose tab labels come from a string-array resource. It builds one
 * fragment for each recognised label, opens on the tab named by the "name" extra, and changes the
 * header depending on the tab shown. init reads the extra and caches the labels before the base
 * setup asks getInitialTab for the start index. On the query tab, when list switching is
 * supported, the header shows an image toggle. Clicking it flips the global view mode in
 * AppConfig2 and passes the new mode to the query fragment.
 */
package com.android.dazhihui.ui.delegate.screen.tianfufund;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.FundMoreFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

public class TianfuFundMenu extends TradeTabBaseActivity {
    /**
     * Tab labels cached in init. getInitialTab indexes into them, so they must be filled before
     * super.init runs.
     */
    private String[] menuNames;
    private String selectedName;
    /**
     * The last view mode read from AppConfig2. configureHeader sets it only for the query tab when
     * switching is supported, and onHeaderClick uses it to compute the flipped mode.
     */
    private ViewMode viewMode;

    @Override
    public void init(Bundle savedInstanceState) {
        super.indicatorMode = 1;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.selectedName = bundle.getString("name");
        }
        // selectedName and the tab names must be read before super.init, which asks for the
        // initial tab.
        if (this.menuNames == null) {
            this.menuNames = getTabNames();
        }
        super.init(savedInstanceState);
    }

    @Override
    public final int getInitialTab() {
        // For example, a "name" extra equal to the third label returns 2, while a null or
        // unmatched name falls back to tab 0.
        if (this.selectedName != null) {
            for (int i = 0; i < this.menuNames.length; i++) {
                if (this.selectedName.equals(this.menuNames[i])) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public final String getHeaderTitle() {
        return getResources().getString(R.string.TradeMenu_MoneyFund);
    }

    @Override
    public final int getTabArrayResId() {
        return R.array.TradeExFundMenu;
    }

    @Override
    public final void initFragments(ArrayList<Fragment> arraylist) {
        Resources r = getResources();
        String[] tabNames = getTabNames();
        // A label that matches no branch adds no fragment, so the list can end up shorter than
        // tabNames and later tabs would shift position.
        for (int i = 0; i < tabNames.length; i++) {
            Bundle bundle = new Bundle();
            Fragment fragment;
            if (tabNames[i].equals(r.getString(R.string.HZ_HBJJRG))) {
                fragment = new TianfuFundEntrust();
                // The three entrust tabs share one fragment class and are told apart by mark_id
                // (2, 0, 1), with the label passed as mark_name.
                bundle.putInt("mark_id", 2);
                bundle.putString("mark_name", r.getString(R.string.HZ_HBJJRG));
                fragment.setArguments(bundle);
                arraylist.add(fragment);
            } else if (tabNames[i].equals(r.getString(R.string.HZ_HBJJSG))) {
                fragment = new TianfuFundEntrust();
                bundle.putInt("mark_id", 0);
                bundle.putString("mark_name", r.getString(R.string.HZ_HBJJSG));
                fragment.setArguments(bundle);
                arraylist.add(fragment);
            } else if (tabNames[i].equals(r.getString(R.string.HZ_HBJJSH))) {
                fragment = new TianfuFundEntrust();
                bundle.putInt("mark_id", 1);
                bundle.putString("mark_name", r.getString(R.string.HZ_HBJJSH));
                fragment.setArguments(bundle);
                arraylist.add(fragment);
            } else if (tabNames[i].equals(r.getString(R.string.HZ_CD))) {
                fragment = new TradeQueryFragment();
                bundle.putInt("category", 12344);
                bundle.putString("title", getResources().getString(R.string.HZ_CD));
                fragment.setArguments(bundle);
                arraylist.add(fragment);
            } else if (tabNames[i].equals("\u66f4\u591a")) {
                fragment = new FundMoreFragment();
                // Hands the base class's extraTabNames list to the fragment under the "moremenu"
                // key.
                bundle.putStringArrayList("moremenu", this.extraTabNames);
                fragment.setArguments(bundle);
                arraylist.add(fragment);
            }
        }
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        super.configureHeader(context, config);
        // currentIndex comes from the base class, so the header is rebuilt to match whichever tab
        // is showing.
        if (getTabNames()[currentIndex].equals(getString(R.string.HZ_CD))) {
            if (AppConfig.isSupportListSwitch()) {
                config.flags = 2088;
                this.viewMode = AppConfig2.getInstance().viewMode;
                // ORIGINAL shows the card image and NEW shows the list image. Any other mode
                // leaves moreImage as the base set it.
                if (this.viewMode == ViewMode.ORIGINAL) {
                    config.moreImage = getResources().getDrawable(R.drawable.card);
                    return;
                } else if (this.viewMode == ViewMode.NEW) {
                    config.moreImage = getResources().getDrawable(R.drawable.list);
                    return;
                } else {
                    return;
                }
            }
            return;
        }
        // Every tab other than the query tab gets flags 40.
        config.flags = 40;
    }

    @Override
    public final boolean onHeaderClick(View item) {
        super.onHeaderClick(item);
        // Base handling runs first for every click, and the method returns false in all cases.
        // Only a tag of 2 performs the toggle.
        if (((Integer) item.getTag()).intValue() == 2) {
            // switch between the two list styles
            AppConfig2.getInstance().setViewMode(1 - this.viewMode.value);
            // The mode is re-read after the write so the icon and fragment follow the stored
            // value. For example, value 0 becomes 1 - 0 = 1.
            this.viewMode = AppConfig2.getInstance().viewMode;
            if (this.viewMode == ViewMode.ORIGINAL) {
                this.header.setMoreImage(getResources().getDrawable(R.drawable.card));
            } else if (this.viewMode == ViewMode.NEW) {
                this.header.setMoreImage(getResources().getDrawable(R.drawable.list));
            }
            // Only a query fragment is told about the new mode, so other tabs ignore the toggle.
            if (getCurrentFragment() instanceof TradeQueryFragment) {
                TradeQueryFragment qf = (TradeQueryFragment) getCurrentFragment();
                qf.onDialog(this.viewMode);
            }
        }
        return false;
    }
}
