package com.android.dazhihui.ui.screen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * The main screen's tab bar. Each tab has an id (the "TAB_ID" that intents carry) and shows one
 * fragment, made the first time the tab is selected and kept while other tabs show.
 */
public class MainTabs extends LinearLayout implements View.OnClickListener {
    public static final int homeTab = 0;
    public static final int marketTab = 0x10000000;
    public static final int infoTab = 0x20000000;
    public static final int tradeTab = 0x30000000;
    public static final int delegateTabId = tradeTab;
    public static final int personalTab = 0x40000000;
    public static final int pushTabId = infoTab;
    public static final int defaultTab = homeTab;

    private static final int[] TAB_IDS = {homeTab, marketTab, infoTab, tradeTab, personalTab};
    /**
     * The fragment that each tab shows: home (HomeFragment), self-selected and market
     * (MarketStockFragment), news, trade (DelegateMainFragment) and mine (MyFragment); a tab whose
     * fragment is not in the build yet shows nothing.
     */
    private static final Class<?>[] TAB_FRAGMENTS = {com.android.dazhihui.ui.screen.stock.StaticHomeFragment.class, com.android.dazhihui.ui.screen.stock.MarketStockFragment.class, com.android.dazhihui.ui.screen.stock.NewsListRight.class, com.android.dazhihui.ui.delegate.screen.DelegateMainFragment.class, com.android.dazhihui.ui.delegate.screen.MyFragment.class};

    public Fragment currentFragment;
    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    private FragmentManager fragmentManager;
    private int containerId;
    private int currentIndex = -1;

    public MainTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        String[] names = getResources().getStringArray(R.array.main_tab_names);
        for (int i = 0; i < names.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(names[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColorStateList(R.color.main_tab_text));
            tab.setTag(i);
            tab.setOnClickListener(this);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * Tells the bar where the tabs' fragments go.
     */
    public final void attach(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public final int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void onClick(View v) {
        selectTab((Integer) v.getTag(), null);
    }

    /**
     * Selects the tab with the given id; an unknown id selects the default tab.
     */
    public final void selectTabId(int tabId, Bundle args) {
        int index = 0;
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == tabId) {
                index = i;
            }
        }
        selectTab(index, args);
    }

    /**
     * Shows the tab at index; args go to its fragment when it is made.
     */
    public final void selectTab(int index, Bundle args) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
        if (index == currentIndex) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        Fragment fragment = fragments[index];
        if (fragment == null && TAB_FRAGMENTS[index] != null) {
            fragment = Fragment.instantiate(getContext(), TAB_FRAGMENTS[index].getName(), args);
            fragments[index] = fragment;
            transaction.add(containerId, fragment);
        } else if (fragment != null) {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
        currentIndex = index;
    }
}
