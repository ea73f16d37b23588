/*
 * Hosts the convertible bond trading screen: a bar of up to three text tabs above a content area
 * whose child fragment is swapped by section index. The tab titles come from one of two string
 * arrays, picked by TradeSession.accountType. A tap maps the tab's text to a section index through
 * selectMenuItem, and showFragment then recolours the tabs, finds or creates the child tagged with
 * that index, hides the previous child and moves requests over to the new one. contentFragment
 * holds the visible child, and onResume and startRequests pass request starts on to it while the
 * user is logged in.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockQueryFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockZqcxNew;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.util.AppConfig;

public class ConBondFragmentMain extends DelegateBaseFragment {
    /**
     * Child currently shown in R.id.trade_content; null until showFragment has swapped one in.
     */
    public BaseFragment contentFragment;
    private FragmentManager fragmentManager;
    private int lastShownIndex;
    private View menuContainer;
    private TextView[] menuViews;
    /**
     * Current section in the numbering shared by selectMenuItem and showFragment: 0 to 4 and 6 to
     * 8, with no 5.
     */
    private int selectedIndex = 0;
    private String[] menuTitles;//菜单标题
    /**
     * Set at the end of onCreateView so the onResume right after it does not start requests that
     * showFragment has just started; onResume clears it every time.
     */
    private boolean suppressRefresh = false;

    /**
     * Each tab id maps to its slot in menuViews, but the section is chosen by that slot's current
     * text, because showFragment relabels the tabs from the title array; text that matches no
     * known title leaves selectedIndex unchanged.
     */
    final class TabClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_xgsg:
                    selectMenuItem(menuViews[0].getText().toString());
                    break;
                case R.id.tv_zqcx:
                    selectMenuItem(menuViews[1].getText().toString());
                    break;
                case R.id.tv_zqfq:
                    selectMenuItem(menuViews[2].getText().toString());
                    break;
            }
            // Runs even when the tapped tab is already selected, so the current child has its
            // requests stopped and then started again.
            showFragment(selectedIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.trade_newstock_layout, container, false);
        menuContainer = root.findViewById(R.id.ll_festmenu);
        // Exactly three tab views exist; titles past the third never get a tab.
        menuViews = new TextView[3];
        menuViews[0] = (TextView) root.findViewById(R.id.tv_xgsg);
        menuViews[1] = (TextView) root.findViewById(R.id.tv_zqcx);
        menuViews[2] = (TextView) root.findViewById(R.id.tv_zqfq);
        TabClickListener listener = new TabClickListener();
        for (int i = 0; i < menuViews.length; i++) {
            menuViews[i].setOnClickListener(listener);
        }
        this.fragmentManager = getActivity().getSupportFragmentManager();
        // accountType 0 uses ConvertibleBondMenu and 1 uses MarginConvertibleBondMenu;
        // showFragment repeats this choice on every switch.
        if(TradeSession.accountType == 0){
            menuTitles = this.getResources().getStringArray(R.array.ConvertibleBondMenu);
        }else if(TradeSession.accountType == 1){
            menuTitles = this.getResources().getStringArray(R.array.MarginConvertibleBondMenu);
        }
        // With a single title there is nothing to switch between, so the whole tab bar is hidden.
        if (menuTitles.length == 1) {
            this.menuContainer.setVisibility(View.GONE);
        }
        // The first title picks the starting section; if it is KZZSG, selectMenuItem returns early
        // because selectedIndex already starts at 0.
        selectMenuItem(menuTitles[0]);
        showFragment(selectedIndex);
        this.suppressRefresh = true;
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests restart only if this fragment is visible, the first resume is not being
        // skipped, a child exists and the user is logged in.
        if (!(isHidden() || this.suppressRefresh || this.contentFragment == null || !TradeSession.isLoggedIn())) {
            this.contentFragment.startRequests();
        }
        this.suppressRefresh = false;
    }

    @Override
    public final void startRequests() {
        super.startRequests();
        // The base class runs first, then the visible child is asked to load, but only while
        // logged in.
        if (this.contentFragment != null && TradeSession.isLoggedIn()) {
            this.contentFragment.startRequests();
        }
    }

    /**
     * Compares the title with string resources in a fixed order and stores the matching section
     * index, returning early if it is already selected; for example, text equal to
     * ConvertibleBondMenu_PHCX sets 2 and ConvertibleBondMenu_YXJ sets 6.
     */
    private void selectMenuItem(String menuItem) {
        Resources res = getResources();
        if (menuItem.equals(res.getString(R.string.ConvertibleBondMenu_KZZSG))) {
            if (this.selectedIndex == 0) {
                return;
            }
            this.selectedIndex = 0;
        } else if (menuItem.equals(res.getString(R.string.ConvertibleBondMenu_ZQCX))) {
            if (this.selectedIndex == 1) {
                return;
            }
            this.selectedIndex = 1;
        } else if (menuItem.equals(res.getString(R.string.ConvertibleBondMenu_PHCX))) {
            if (this.selectedIndex == 2) {
                return;
            }
            this.selectedIndex = 2;
        } else if (menuItem.equals(res.getString(R.string.ConvertibleBondMenu_onekey))) {
            if (this.selectedIndex == 3) {
                return;
            }
            this.selectedIndex = 3;
        } else if (menuItem.equals(res.getString(R.string.ConvertibleBondMenu_RGXX))) {
            if (this.selectedIndex == 4) {
                return;
            }
            this.selectedIndex = 4;
        } else if (menuItem.equals(res.getString(R.string.ConvertibleBondMenu_YXJ))) {
            if (this.selectedIndex == 6) {
                return;
            }
            this.selectedIndex = 6;
        } else if (menuItem.equals(res.getString(R.string.NewStockMenu_Other))) {
            if (this.selectedIndex == 7) {
                return;
            }
            this.selectedIndex = 7;
        } else if (menuItem.equals(res.getString(R.string.ConvertibleBondMenu_PSQYCX))) {
            if (this.selectedIndex == 8) {
                return;
            }
            this.selectedIndex = 8;
        }
    }

    private void showFragment(int index) {
        // The argument overwrites selectedIndex, so callers can jump straight to an index without
        // going through selectMenuItem.
        this.selectedIndex = index;
        if(TradeSession.accountType == 0){
            menuTitles = this.getResources().getStringArray(R.array.ConvertibleBondMenu);
        }else if(TradeSession.accountType == 1){
            menuTitles = this.getResources().getStringArray(R.array.MarginConvertibleBondMenu);
        }
        int type = this.selectedIndex;
        // KZZSG is the default title, kept for any index the switch below does not list, such as
        // 5.
        String title = this.getResources().getString(R.string.ConvertibleBondMenu_KZZSG);
        switch (type) {
            case 0:
                title = this.getResources().getString(R.string.ConvertibleBondMenu_KZZSG);
                break;
            case 1:
                title = this.getResources().getString(R.string.ConvertibleBondMenu_ZQCX);
                break;
            case 2:
                title = this.getResources().getString(R.string.ConvertibleBondMenu_PHCX);
                break;
            case 3:
                title = this.getResources().getString(R.string.ConvertibleBondMenu_onekey);
                break;
            case 4:
                title = this.getResources().getString(R.string.ConvertibleBondMenu_RGXX);
                break;
            case 6:
                title = this.getResources().getString(R.string.ConvertibleBondMenu_YXJ);
                break;
            case 7:
                title = this.getResources().getString(R.string.NewStockMenu_Other);
                break;
            case 8:
                title = this.getResources().getString(R.string.ConvertibleBondMenu_PSQYCX);
                break;
        }
        // Position of this section's title in the current array, or -1 when the array lacks it, in
        // which case the tab labels and colours are left as they were.
        int selectIndex = -1;
        for (int i = 0; i < menuTitles.length; i++) {
            if (title.equals(menuTitles[i])) {
                selectIndex = i;
                break;
            }
        }
        // 更新界面
        if (selectIndex != -1) {
            // With two titles, for example, tabs 0 and 1 are relabelled and set black, the
            // selected one gets the highlight colour 0xff3572f1, and tab 2 is hidden.
            for (int i = 0; i < menuViews.length; i++) {
                if (i < menuTitles.length) {
                    menuViews[i].setText(menuTitles[i]);
                    menuViews[i].setTextColor(Color.BLACK);
                    if (selectIndex == i) {
                        menuViews[i].setTextColor(0xff3572f1);
                    }
                } else {
                    menuViews[i].setVisibility(View.GONE);
                }
            }
        }
        // Kept so the previous child can be stopped and hidden after contentFragment is replaced.
        BaseFragment realOldFragment = this.contentFragment;
        // Without a manager the method returns after updating the tabs and leaves the content
        // untouched.
        if (this.fragmentManager == null) {
            return;
        }
        // Children are tagged with the decimal string of their index, so each section's fragment
        // is created once and then reused by lookup on later switches.
        BaseFragment newFragment = (BaseFragment) this.fragmentManager.findFragmentByTag(String.valueOf(index));
        if (newFragment == null) {
            Bundle bundle;
            switch (index) {
                // Indices 0 and 3 both build ConBondEntrustOneKey, but under different tags, so
                // each index gets its own instance.
                case 0:
                case 3:
                    newFragment = new ConBondEntrustOneKey();
                    break;
                case 1:
                    // When AppConfig.getFlag() returns 8635, index 1 uses a NewStockQueryFragment
                    // with type 8192 and a category chosen by account type; every other flag uses
                    // NewStockZqcxNew.
                    if (AppConfig.getFlag() == 8635) {
                        if(TradeSession.accountType == 0){
                            newFragment = new NewStockQueryFragment();
                            bundle = new Bundle();
                            bundle.putInt("type", 8192);
                            bundle.putInt("category", 12024);
                            newFragment.setArguments(bundle);
                        }else{
                            newFragment = new NewStockQueryFragment();
                            bundle = new Bundle();
                            bundle.putInt("type", 8192);
                            bundle.putInt("category", 12522);
                            newFragment.setArguments(bundle);
                        }
                    } else {
                        newFragment = new NewStockZqcxNew();
                    }
                    break;
                case 2:
                    // Index 2 uses category 11148 for accountType 0 and 12510 otherwise;
                    // ConBondOtherMenu passes the same pair as id_Mark for its PHCX item.
                    if(TradeSession.accountType == 0){
                        newFragment = new NewStockQueryFragment();
                        bundle = new Bundle();
                        bundle.putInt("type", 8192);
                        bundle.putInt("category", 11148);
                        newFragment.setArguments(bundle);
                    }else{
                        newFragment = new NewStockQueryFragment();
                        bundle = new Bundle();
                        bundle.putInt("type", 8192);
                        bundle.putInt("category", 12510);
                        newFragment.setArguments(bundle);
                    }
                    break;
                case 7:
                    newFragment = new ConBondOtherMenu();
                    break;
                case 8:
                    // Index 8 uses category 12556 for accountType 0 and 12558 otherwise, the same
                    // pair ConBondOtherMenu passes for PSQYCX.
                    if(TradeSession.accountType == 0){
                        newFragment = new NewStockQueryFragment();
                        bundle = new Bundle();
                        bundle.putInt("type", 8192);
                        bundle.putInt("category", 12556);
                        newFragment.setArguments(bundle);
                    }else{
                        newFragment = new NewStockQueryFragment();
                        bundle = new Bundle();
                        bundle.putInt("type", 8192);
                        bundle.putInt("category", 12558);
                        newFragment.setArguments(bundle);
                    }
                    break;
                default:
                    newFragment = null;
                    break;
            }
        }
        this.contentFragment = newFragment;
        // Hiding the old child and showing or adding the new one happen in one transaction, so the
        // content area switches in a single step at commit.
        FragmentTransaction ft = this.fragmentManager.beginTransaction();
        if (realOldFragment != null) {
            realOldFragment.stopRequests();
            ft.hide(realOldFragment);
        }
        // A child found by tag that is already attached is only shown again; a new one is added
        // under its index tag.
        if (newFragment.isAdded()) {
            ft.show(newFragment);
        } else {
            ft.add(R.id.trade_content, newFragment, String.valueOf(index));
        }
        this.lastShownIndex = index;
        // Requests start before the commit, while the new child may not be attached yet.
        if (this.contentFragment != null) {
            this.contentFragment.startRequests();
        }
        // The title bar's more image shows R.drawable.zhanghu only for ConBondEntrustOneKey
        // children (indices 0 and 3) and is cleared for the rest; the cast requires the host
        // activity to be a TradeBaseFragmentActivity.
        if(newFragment instanceof ConBondEntrustOneKey){
            ((TradeBaseFragmentActivity) this.getActivity()).getTitleBar().setMoreImage(this.getResources().getDrawable(R.drawable.zhanghu));
        }else{
            ((TradeBaseFragmentActivity) this.getActivity()).getTitleBar().setMoreImage(null);
        }
        // The hide, show and add steps queued above take effect only from this commit onward.
        ft.commit();
    }
}
