/*
 * Runs a screen with up to five text tabs labelled from a string-array resource, and swaps the
 * content area between fragments as tabs are tapped. init finds the views and attaches one shared
 * listener to the tabs. It then picks the starting tab from the intent's "name" extra, or else the
 * first menu entry, and calls switchTab. switchTab restyles the tabs and sets the header title. It
 * then reuses the fragment tagged with the tab label or builds one, and moves request activity
 * from the old fragment to the new one. Header refresh and back actions, and the system back key,
 * are routed through selectedName and currentFragment.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCancel;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryMenu;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class TechnologyCommonStock extends DelegateBaseActivity implements DzhHeader.HeaderClickListener,DzhHeader.HeaderConfigListener{
    /**
     * Header
     */
    public DzhHeader header;
    /**
     * Extras from the launching intent; null when none were passed, in which case the first menu
     * entry is the starting tab.
     */
    private Bundle intentExtras;
    /**
     * 五个按钮
     */
    private TextView[] tabViews;
    /**
     * 菜单
     */
    private String[] menuItems = {"盘后定价买", "盘后定价卖"};
    /**
     * Set from menuItems on each switchTab; tabs whose index is at or beyond its length are
     * hidden.
     */
    private String[] currentItems;
    /**
     * 当前的item
     */
    private String selectedName = "";
    /**
     * Fragment的管理器
     */
    private FragmentManager fragmentManager;
    /**
     * 当前显示的Fragment
     */
    private BaseFragment currentFragment;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_common_stock_layout);
        intentExtras = this.getIntent().getExtras();

        header = (DzhHeader) findViewById(R.id.trade_header);

        tabViews = new TextView[5];
        tabViews[0] = (TextView) findViewById(R.id.tv_buy);
        tabViews[1] = (TextView) findViewById(R.id.tv_sell);
        tabViews[2] = (TextView) findViewById(R.id.tv_cancel);
        tabViews[3] = (TextView) findViewById(R.id.tv_cc);
        tabViews[4] = (TextView) findViewById(R.id.tv_search);

        // The resource array replaces the field's initial two entries, and its first entry becomes
        // the default tab.
        menuItems = getResources().getStringArray(R.array.tradeTechnologyMenu);

        selectedName = menuItems[0];

        TabClickListener tabListener = new TabClickListener();
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setOnClickListener(tabListener);
        }
        // A "name" extra overrides the default; it should equal one of the tab labels for
        // switchTab to build a fragment for it.
        if (intentExtras != null) {
            selectedName = intentExtras.getString("name", menuItems[0]);
        }
        header.setup(this, this);
        // The manager must be assigned before switchTab, which otherwise returns after only
        // restyling the tabs and setting the title.
        fragmentManager = getSupportFragmentManager();
        switchTab(selectedName);
    }

    /**
     * While a TechnologyEntrust fragment is shown, back is handed to it instead of closing the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if(currentFragment instanceof TechnologyEntrust){
            TechnologyEntrust fragment = (TechnologyEntrust) this.currentFragment;
            fragment.handleBackPressed();
        }else{
            super.onBackPressed();
        }
    }
    /**
     * The tapped tab's visible text is used as the tab name, so labels double as fragment tags and
     * as keys for choosing fragments.
     */
    final class TabClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            String name = ((TextView) v).getText().toString();
            if (selectedName.equals(name)) {
                return;
            }
            // Leaving an entrust tab clears its stock input before the switch, so returning to the
            // reused fragment starts empty.
            if (currentFragment instanceof TechnologyEntrust) {
                ((TechnologyEntrust) currentFragment).stockQueryView
                        .clearInput();
            }
            switchTab(name);
        }

    }

    private void switchTab(String name) {
        selectedName = name;
        currentItems = menuItems;

        // Example: with two labels, tabs 0 and 1 get text and tabs 2 to 4 become GONE; the tab
        // matching name is drawn blue at size 18, the other black at 15.
        for (int i = 0; i < tabViews.length; i++) {
            if (i >= currentItems.length) {
                tabViews[i].setVisibility(View.GONE);
            } else {
                tabViews[i].setText(currentItems[i]);
                tabViews[i].setTextColor(Color.BLACK);
                tabViews[i].setTextSize(15);
                if (selectedName.equals(currentItems[i])) {
                    tabViews[i].setTextColor(getResources().getColor(R.color.bule_color));
                    tabViews[i].setTextSize(18);
                }
            }
        }
        header.setTitle(selectedName);
        BaseFragment old = currentFragment;
        // 取出或者新建Fragment
        BaseFragment newFragment = null;
        if (fragmentManager == null) {
            return;
        }
        // Fragments are added under their tab label as tag, so revisiting a tab reuses the earlier
        // instance and its state.
        newFragment = (BaseFragment) fragmentManager.findFragmentByTag(name);
        if (newFragment == null) {
            // Buy and sell share TechnologyEntrust and are told apart only by the "type" argument,
            // 0 or 1.
            if (getResources().getString(R.string.tradeTechnology_buy).equals(name)) {
                newFragment = new TechnologyEntrust();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                newFragment.setArguments(bundle);
            } else if (getResources().getString(R.string.tradeTechnology_sell).equals(name)) {
                newFragment = new TechnologyEntrust();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                newFragment.setArguments(bundle);
            } else if (getResources().getString(R.string.tradeTechnology_cancel).equals(name)) {
                // In list mode 0 the cancel tab uses a query fragment whose "category" depends on
                // whether technology query is supported; other modes use TradeCancel.
                if (AppConfig.getListShowMode() == 0) {
                    newFragment = new TradeQueryFragment();
                    Bundle bundle = new Bundle();
                    if (AppConfig.isSupportTechnologyQuery()) {
                        bundle.putInt("category", 2);
                    } else {
                        bundle.putInt("category", 11132);
                    }
                    newFragment.setArguments(bundle);
                } else {
                    newFragment = new TradeCancel();
                }
            } else if (getResources().getString(R.string.tradeTechnology_query).equals(name)) {
                // The query tab opens a query menu with "type" 2.
                newFragment = new TradeQueryMenu();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                newFragment.setArguments(bundle);
            }
        }
        currentFragment = newFragment;
        // 更换Fragment
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The old fragment stops its requests before being hidden, so only the visible fragment
        // keeps requesting.
        if (old != null) {
            old.stopRequests();
            transaction.hide(old);
        }
        // First visit adds the fragment into trade_content under its label; later visits show the
        // hidden instance.
        if (!newFragment.isAdded()) {
            transaction.add(R.id.trade_content, newFragment, name);
        } else {
            transaction.show(newFragment);
        }

        if(currentFragment!=null) {
            currentFragment.startRequests();
        }
        transaction.commit();
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // Header buttons carry an Integer tag: 3 is refresh and 0 is back, as the case comments
        // mark; other tags do nothing.
        int id = (Integer) view.getTag();
        switch (id) {
            // 刷新
            case 3:
                // Buy and sell refresh the entrust fragment; the cancel tab checks the runtime
                // type, since either of two fragment classes may be showing.
                if (getResources().getString(R.string.tradeTechnology_buy).equals(selectedName)) {
                    ((TechnologyEntrust) currentFragment).refresh();
                } else if (getResources().getString(R.string.tradeTechnology_sell).equals(selectedName)) {
                    ((TechnologyEntrust) currentFragment).refresh();
                } else if (getResources().getString(R.string.tradeTechnology_cancel).equals(selectedName)) {
                    if (currentFragment instanceof TradeCancel) {
                        ((TradeCancel) currentFragment).refresh();
                    } else if (currentFragment instanceof TradeQueryFragment) {
                        ((TradeQueryFragment) currentFragment).refresh();
                    }
                }
                break;
            // 返回
            case 0:
                finish();
                break;
            default:
                break;
        }
        // Every click is reported as handled, whatever the tag.
        return true;
    }

    @Override
    public final void configureHeader(Context context,
                        DzhHeader.HeaderConfig headerConfig) {
        // 标题栏样式标志
        headerConfig.flags = 8232;
        headerConfig.clickListener = this;
        headerConfig.rightText = "撤单";
        // The right-hand refresh icon is what produces the tag-3 click handled in onHeaderClick.
        headerConfig.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
    }

    @Override
    public final void setHeader(DzhHeader hd) {
        header = hd;
    }

    /**
     * The header is restyled after the base class applies the new look.
     */
    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        header.changeLookFace();
    }
}
