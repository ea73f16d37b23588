/*
 * Hosts the fund query screens. For category 1 or 5, a two-tab header switches between a
 * non-history and a history query, and a header button switches each query between a
 * FundNormalQueryFragment and a FundTableFragment. createFragment maps a type code to a fragment
 * with its arguments and records it in queryType. onTabChecked and onHeaderClick read queryType to
 * pick the partner type and call switchFragment. Types pair up as 16/17 and 22/23 on tab 0, and
 * 20/21 and 24/25 on tab 1.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.content.Context;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundTableFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.Arrays;

public class FundNewFragmentActivity extends TradeBaseFragmentActivity implements DzhHeader.OnTabCheckListener {
    /**
     * Type code of the fragment most recently built by createFragment; the toggle and tab handlers
     * rely on it matching what is on screen.
     */
    private int queryType;
    private BaseFragment currentFragment;
    /**
     * tabPosition and the two date strings are public and are copied into the arguments of types
     * 20, 21, 24 and 25, so whatever values they hold reach the new history fragment.
     */
    public int tabPosition = 0;
    public String queryStartDate = "";
    public String queryEndDate = "";
    private String[] tabTitles;

    @Override
    protected final void initHeader() {
        // Only categories 1 and 5 get the tabbed header, each with its own tab title array; any
        // other category uses the base header.
        if(category==1){
                tabTitles = getResources().getStringArray(R.array.TradeQueryMenu_DRCX_Menu);
                header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
                header.setupTabs(this,this,Arrays.asList(tabTitles));
        }else if(category == 5){
                tabTitles = getResources().getStringArray(R.array.TradeQueryMenu_LSCX_Menu);
                header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
                header.setupTabs(this,this,Arrays.asList(tabTitles));
        }else
            super.initHeader();
    }

    @Override
    protected final void initTabs() {
        header.setOnCheckedChangeListener(this);
        // Starts on the first tab.
        header.selectTab(0, -1);
    }

    @Override
    public final BaseFragment createFragment(int type) {
        // Each handled type picks the fragment class and writes its settings into the inherited
        // args bundle. Type 1 forwards this activity's category, while the others pass fixed
        // category values. History types also pass the tab position and date range.
        BaseFragment fragment = null;
        switch (type) {
            case 1:
                fragment = new FundTableFragment();
                args.putInt("category", category);
                break;
            case 16:
                fragment = new FundNormalQueryFragment();
                args.putInt("category", 1);
                args.putBoolean("isHistoryQuery", false);
                args.putBoolean("isTodayQuery", true);
                break;
            case 17:
                fragment = new FundTableFragment();
                args.putInt("category", 3);
                break;
            case 20:
                fragment = new FundNormalQueryFragment();
                args.putInt("category", 11908);
                args.putBoolean("isHistoryQuery", true);
                args.putInt("fundtabposition", this.tabPosition);
                args.putString("query_sdate",this.queryStartDate);
                args.putString("query_edate",this.queryEndDate);
                break;
            case 21:
                fragment = new FundTableFragment();
                args.putInt("category", 4);
                args.putInt("fundtabposition", this.tabPosition);
                args.putString("query_sdate",this.queryStartDate);
                args.putString("query_edate",this.queryEndDate);
                break;
            case 22:
                fragment = new FundNormalQueryFragment();
                args.putInt("category", 5);
                args.putBoolean("isHistoryQuery", false);
                break;
            case 23:
                fragment = new FundTableFragment();
                args.putInt("category", 6);
                break;
            case 24:
                fragment = new FundNormalQueryFragment();
                args.putInt("category", 11912);
                args.putBoolean("isHistoryQuery", true);
                args.putInt("fundtabposition", this.tabPosition);
                args.putString("query_sdate",this.queryStartDate);
                args.putString("query_edate",this.queryEndDate);
                break;
            case 25:
                fragment = new FundTableFragment();
                args.putInt("category", 7);
                args.putInt("fundtabposition", this.tabPosition);
                args.putString("query_sdate",this.queryStartDate);
                args.putString("query_edate",this.queryEndDate);
                break;
        }
        // The arguments are attached and queryType updated before the icon is chosen, so the icon
        // follows the new fragment.
        fragment.setArguments(args);
        currentFragment = fragment;
        queryType = type;
        // list pages show the card icon, table pages show the list icon
        if (queryType == 16 || queryType == 20 || queryType == 22 || queryType == 24) {
            // Going by the code, types 16, 20, 22 and 24 (the FundNormalQueryFragment ones) get
            // the list drawable, and every other type gets the card drawable.
            header.setRightImage(getResources().getDrawable(R.drawable.list));
        } else
            header.setRightImage(getResources().getDrawable(R.drawable.card));
        return fragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // Only categories 1 and 5 get this header configuration, with the list drawable as the
        // right image.
        if(category==1 || category==5){
            config.flags = 8392;
            config.title = title;
            config.rightImage = getResources().getDrawable(R.drawable.list);
            config.clickListener = this;
        }else
            super.configureHeader(context, config);
    }

    @Override
    public final boolean onHeaderClick(View v) {
        int tag = (Integer) v.getTag();
        // Tag 0 closes the screen; tag 3 toggles the current type to its partner.
        if (tag == 0)
            finish();
        else if (tag == 3) {
            // Moving to a table type (17, 21, 23, 25) saves fund list mode 0, and moving to a
            // normal-query type saves 1. Example: on type 20 the press builds 21 and saves 0.
            // Other types, such as 1, do nothing.
            if (queryType == 16) {
                switchFragment(17);
                AppConfig2.getInstance().setFundListMode(0);
            } else if (queryType == 17) {
                switchFragment(16);
                AppConfig2.getInstance().setFundListMode(1);
            } else if (queryType == 20) {
                switchFragment(21);
                AppConfig2.getInstance().setFundListMode(0);
            } else if (queryType == 21) {
                switchFragment(20);
                AppConfig2.getInstance().setFundListMode(1);
            } else if (queryType == 22) {
                switchFragment(23);
                AppConfig2.getInstance().setFundListMode(0);
            } else if (queryType == 23) {
                switchFragment(22);
                AppConfig2.getInstance().setFundListMode(1);
            } else if (queryType == 24) {
                switchFragment(25);
                AppConfig2.getInstance().setFundListMode(0);
            } else if (queryType == 25) {
                switchFragment(24);
                AppConfig2.getInstance().setFundListMode(1);
            }
        }
        return false;
    }

    @Override
    public final void onTabChecked(int index, boolean checked) {
        // Tab 1 maps 16 to 20, 17 to 21, 22 to 24 and 23 to 25, and tab 0 maps back, so the
        // normal-query or table form is kept across tabs. A type already on the chosen tab returns
        // early, so that fragment is not rebuilt, and unchecked events are ignored.
        if (index == 1 && checked) {
            if (queryType == 20 || queryType == 21
                    || queryType == 24 || queryType == 25) {
                return;
            }
            if (queryType == 16) {
                switchFragment(20);
                return;
            }
            if (queryType == 17) {
                switchFragment(21);
                return;
            }
            if (queryType == 22) {
                switchFragment(24);
                return;
            }
            if (queryType == 23) {
                switchFragment(25);
                return;
            }
        } else if (index == 0 && checked) {
            if (queryType == 16 || queryType == 17
                    || queryType == 22 || queryType == 23) {
                return;
            }
            if (queryType == 20) {
                switchFragment(16);
                return;
            }
            if (queryType == 21) {
                switchFragment(17);
                return;
            }
            if (queryType == 24) {
                switchFragment(22);
                return;
            }
            if (queryType == 25) {
                switchFragment(23);
            }
        }
    }
}
