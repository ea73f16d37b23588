/*
 * Builds the REITs fund tab screen from the TradeReitsMenu array, reading "title", "name" and
 * "codes" from the launching intent. The initial tab is the one whose name equals "name", and the
 * header falls back to a fixed title when "title" is empty. Only the REITs_RG tab name produces a
 * fragment, a ReitsFundEntrust.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

/**
 * REITs基金
 */
public class ReitsFundMenu extends TradeTabBaseActivity {

    private String[] menuItems;
    private String fundName;
    private String fundCodes;
    private String title;

    @Override
    public void init(Bundle savedInstanceState) {
        indicatorMode = 1;
        // Extras are read before super.init so getInitialTab and getHeaderTitle can use them
        // during the base setup.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
            fundName = extras.getString("name");
            fundCodes = extras.getString("codes");
        }
        super.init(savedInstanceState);
        // getInitialTab fills menuItems itself if it is called first, so this only fills it when
        // that did not happen.
        if (menuItems == null) {
            menuItems = getTabNames();
        }
    }

    @Override
    public final int getInitialTab() {
        // Returns the index of the first tab whose name equals fundName, or 0 if none matches or
        // no name was given. Example: tabs [A, B] with name B give 1.
        if (fundName != null) {
            if (menuItems == null) {
                menuItems = getTabNames();
            }
            for (int index = 0; index < menuItems.length; index++) {
                if (fundName.equals(menuItems[index])) {
                    return index;
                }
            }
        }
        return 0;
    }

    @Override
    public final String getHeaderTitle() {
        // An absent or empty title falls back to "REITs基金".
        return TextUtils.isEmpty(title) ? "REITs基金" : title;
    }

    @Override
    public final int getTabArrayResId() {
        return R.array.TradeReitsMenu;
    }

    @Override
    public final void initFragments(ArrayList<Fragment> fragments) {
        Resources res = getResources();
        String[] items = getTabNames();

        for (String item : items) {
            Bundle bundle = new Bundle();
            // Only this tab name creates a fragment, and the fragment is created without
            // arguments.
            if (item.equals(res.getString(R.string.REITs_RG))) {
                ReitsFundEntrust reitsEntrust = new ReitsFundEntrust();
                fragments.add(reitsEntrust);
            }
        }
    }
}
