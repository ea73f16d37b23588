/*
 * Trade query screen whose menu and pages are chosen from the screen title. initMenuItems loads
 * one of two menu arrays, and createFragment turns the menu entry at currentIndex into a
 * TradeQueryFragment configured by arguments.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.util.AppConfig;

/**
 * 交易查询的页签切换页面
 */
public class TradeTabFragmentActivity extends TradeBaseNewFragmentActivity {

    @Override
    protected final void initMenuItems() {
        // Loaded once; a title matching neither query menu leaves menuItems null.
        if (menuItems == null) {
            // String.equals is called on title, so title must be set before this runs.
            if (title.equals(resources.getString(R.string.TradeQueryMenu_DRCX))) {
                menuItems = resources.getStringArray(R.array.TradeQueryMenu_DRCX_Menu);
            } else if (title.equals(resources.getString(R.string.TradeQueryMenu_LSCX))) {
                menuItems = resources.getStringArray(R.array.TradeQueryMenu_LSCX_Menu);
            }
        }
    }

    /**
     * The page is chosen by the menu entry at currentIndex. Each of the four known entries yields
     * a TradeQueryFragment whose arguments carry a category code and the screen title as
     * name_Mark, and the list show mode does not change the result. An entry matching none of them
     * returns null.
     */
    @Override
    public final BaseFragment createFragment(int index) {// 配置标签名对应的子页面
        BaseFragment fragment = null;
        if (menuItems == null || menuItems.length == 0) {
            return null;
        }
        // menuItems[currentIndex] requires currentIndex to lie within the menu array. DRCJ maps to
        // category 11140 and DRWT below to 11134.
        if (menuItems[currentIndex].equals(resources.getString(R.string.TradeQueryMenu_DRCJ))) {
            if (AppConfig.getListShowMode() == 0) {
                fragment = new TradeQueryFragment();
                Bundle args = new Bundle();
                args.putInt("category", 11140);
                args.putString("name_Mark", title);
                fragment.setArguments(args);
            } else {
                fragment = new TradeQueryFragment();
                Bundle args = new Bundle();
                args.putInt("category", 11140);
                args.putString("name_Mark", title);
                fragment.setArguments(args);
            }
        } else if (menuItems[currentIndex].equals(resources.getString(R.string.TradeQueryMenu_DRWT))) {
            if (AppConfig.getListShowMode() == 0) {
                fragment = new TradeQueryFragment();
                Bundle args = new Bundle();
                args.putInt("category", 11134);
                args.putString("name_Mark", title);
                fragment.setArguments(args);
            } else {
                fragment = new TradeQueryFragment();
                Bundle args = new Bundle();
                args.putInt("category", 11134);
                args.putString("name_Mark", title);
                fragment.setArguments(args);
            }
        } else if (menuItems[currentIndex].equals(resources.getString(R.string.TradeQueryMenu_LSCJ))) {
            // LSCJ maps to category 11142 and LSWT below to 11136.
            if (AppConfig.getListShowMode() == 0) {
                fragment = new TradeQueryFragment();
                Bundle args = new Bundle();
                args.putInt("category", 11142);
                args.putString("name_Mark", title);
                fragment.setArguments(args);
            } else {
                fragment = new TradeQueryFragment();
                Bundle args = new Bundle();
                args.putInt("category", 11142);
                args.putString("name_Mark", title);
                fragment.setArguments(args);
            }
        } else if (menuItems[currentIndex].equals(resources.getString(R.string.TradeQueryMenu_LSWT))) {
            if (AppConfig.getListShowMode() == 0) {
                fragment = new TradeQueryFragment();
                Bundle args = new Bundle();
                args.putInt("category", 11136);
                args.putString("name_Mark", title);
                fragment.setArguments(args);
            } else {
                fragment = new TradeQueryFragment();
                Bundle args = new Bundle();
                args.putInt("category", 11136);
                args.putString("name_Mark", title);
                fragment.setArguments(args);
            }
        }
        return fragment;
    }

}
