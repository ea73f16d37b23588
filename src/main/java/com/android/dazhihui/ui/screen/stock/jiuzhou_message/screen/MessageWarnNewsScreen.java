/*
 * Sets up a tabbed warning screen on top of TradeTabBaseActivity. getTabArrayResId supplies the
 * tab names, and initFragments turns each recognised name into a WarnFragment whose "type"
 * argument is 0 or 10. getInitialTab maps the same type values, taken from the intent extras, to a
 * starting tab index.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.fragment.WarnFragment;

import java.util.ArrayList;

/**
 * 消息预警页面，其中包含预警两个子项目
 */
public class MessageWarnNewsScreen extends TradeTabBaseActivity {
    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        //去掉导航实线
        View line_view = findViewById(R.id.divide_line1);
        // findViewById returns null if the layout set up by super.init has no divide_line1, and
        // this call would then throw.
        line_view.setVisibility(View.GONE);
    }
    @Override
    public final String getHeaderTitle() {
        return getResources().getString(R.string.xxzx);
    }
    //标签页名称数组
    @Override
    public final int getTabArrayResId() {
        return R.array.msg_warn_news;
    }

    @Override
    public final int getInitialTab() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Type 0 opens tab 0 and type 10 opens tab 1. Any other value, or no extras, defers to
            // the superclass choice. The index 1 matches the type-10 fragment only while that name
            // is second in msg_warn_news.
            int t = bundle.getInt("type",0);
            if(t == 0) {
                return 0;
            } else if (t == 10) {
                return 1;
            }
        }
        return super.getInitialTab();
    }

    @Override
    public final void initFragments(ArrayList<Fragment> fragments) {
        String[] currentTabNames = getTabNames();
        if (currentTabNames == null || currentTabNames.length == 0) {
            return;
        }
        // Tab names that match neither string add no fragment, so the fragment list can end up
        // shorter than the tab list.
        for (String name : currentTabNames) {
            if (name.equals(getResources().getString(R.string.gjyj))) {
                Fragment warnFragment = new WarnFragment();
                Bundle args = new Bundle();
                // The type stored in the fragment's arguments is the same value getInitialTab
                // accepts for this tab.
                args.putInt("type", 0);
                warnFragment.setArguments(args);
                fragments.add(warnFragment);
            } else if (name.equals(getResources().getString(R.string.xgztdk))) {
                Fragment warnFragment = new WarnFragment();
                Bundle args = new Bundle();
                args.putInt("type", 10);
                warnFragment.setArguments(args);
                fragments.add(warnFragment);
            }
        }
    }
}
