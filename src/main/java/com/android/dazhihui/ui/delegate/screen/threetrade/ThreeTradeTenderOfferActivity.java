/*
 * Hosts the tender offer tabs, creating one ThreeTradeTenderOffer for each tab name in the array
 * that matches one of two titles, with type 4099 or 4100 accordingly. The first tab shown comes
 * from the "first_show_position" extra, and the header title follows the selected tab.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

public class ThreeTradeTenderOfferActivity extends TradeTabBaseActivity {
    /**
     * Index of the tab shown first; it stays 0 when the extra is missing.
     */
    private int firstShowPosition = 0;

    @Override
    public final void initViews() {
        super.initViews();
        findViewById(R.id.divide_line1).setVisibility(View.GONE);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.firstShowPosition = extras.getInt("first_show_position");
        }
    }

    @Override
    public final String getHeaderTitle() {
        return getString(R.string.ThreeTradeMenu_YYSB);
    }

    @Override
    public final int getTabArrayResId() {
        return R.array.ThreeTradeTenderOfferMenu;
    }

    @Override
    public final int getInitialTab() {
        return this.firstShowPosition;
    }

    @Override
    public final void onTabChanged() {
        // Indexes 0 and 1 map to the two titles, which matches the fragments only when the tab
        // array lists them in that order. Other indexes leave the title unchanged.
        switch (this.currentIndex) {
            case 0:
                this.header.setTitle(getResources().getString(R.string.ThreeTradeMenu_YYSB));
                return;
            case 1:
                this.header.setTitle(getResources().getString(R.string.ThreeTradeMenu_YYJC));
                return;
            default:
                return;
        }
    }

    @Override
    public final void initFragments(ArrayList<Fragment> fragments) {
        Resources resources = getResources();
        // A fragment is added only for a name equal to one of the two titles, so fragments follow
        // the array order and an unmatched name adds nothing.
        for (String tabName : getTabNames()) {
            if (tabName.equals(resources.getString(R.string.ThreeTradeMenu_YYSB))) {
                ThreeTradeTenderOffer sbThreeTenderOfferOper = new ThreeTradeTenderOffer();
                Bundle extras = new Bundle();
                extras.putInt("type", 4099);
                sbThreeTenderOfferOper.setArguments(extras);
                fragments.add(sbThreeTenderOfferOper);
            } else if (tabName.equals(resources.getString(R.string.ThreeTradeMenu_YYJC))) {
                ThreeTradeTenderOffer sbThreeTenderOfferOper2 = new ThreeTradeTenderOffer();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 4100);
                sbThreeTenderOfferOper2.setArguments(bundle);
                fragments.add(sbThreeTenderOfferOper2);
            }
        }
    }
}
