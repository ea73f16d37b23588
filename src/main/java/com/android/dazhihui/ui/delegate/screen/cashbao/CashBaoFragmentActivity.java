/*
 * Hosts the cash-product query as one fragment and lets the header switch between list and card
 * display. createFragment ignores position and returns a CashBaoQueryFragment carrying category
 * and title. Header tag 3 flips the saved view mode, swaps the right icon, and passes the new mode
 * to the current table fragment.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class CashBaoFragmentActivity extends TradeBaseFragmentActivity {
    @Override
    public final BaseFragment createFragment(int position) {
        CashBaoQueryFragment queryFrag=new CashBaoQueryFragment();
        args.putInt("category", category);
        args.putString("title", title);
        queryFrag.setArguments( args);
        return queryFrag;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // Flags 8232 when list switching is supported, otherwise 40. The right icon reflects the
        // current mode: card when ORIGINAL, list otherwise.
        if (AppConfig.isSupportListSwitch()) {
            config.flags =8232;
        } else {
            config.flags =40;
        }
        config.title=title;
        if (viewMode == ViewMode.ORIGINAL) {
            config.rightImage = getResources().getDrawable(R.drawable.card);
        } else {
            config.rightImage = getResources().getDrawable(R.drawable.list);
        }
        config.clickListener =this;
    }

    @Override
    public final boolean onHeaderClick(View v) {
        int id = (Integer) v.getTag();
        if (id== 0)
            finish();
        else if(id==3){
            // 1 - value alternates between 0 and 1. The mode is then read back from AppConfig2, so
            // this screen uses the value that was stored.
            AppConfig2.getInstance().setViewMode(1 - viewMode.value);
            viewMode = AppConfig2.getInstance().viewMode;

            if (viewMode == ViewMode.ORIGINAL) {
                header.setRightImage(getResources().getDrawable(R.drawable.card));
            } else {
                header.setRightImage(getResources().getDrawable(R.drawable.list));
            }
            // Only table-based fragments receive the new mode. Other fragment types are left
            // unchanged.
            if (currentFragment != null && currentFragment instanceof TradeTableBaseFragment) {
                ((TradeTableBaseFragment) currentFragment).setViewMode(viewMode);
            }
        }
        return false;
    }
}
