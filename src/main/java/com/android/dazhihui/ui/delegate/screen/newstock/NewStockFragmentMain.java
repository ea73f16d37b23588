/*
 * Hosts the new-stock trading screen: a row of up to three tab labels above a content area that
 * shows one child page at a time. A tab click, or the first view build, turns a menu label into a
 * position code with selectMenu; showPage then relabels and highlights the tabs, finds or builds
 * the child page for that code, swaps it in with a fragment transaction and refreshes it. The
 * labels come from one of two string arrays picked by TradeSession.tradeType, which also changes
 * the arguments given to child pages. A static pending position, set by selectFirstTab, sends the
 * next qualifying resume or refresh to that page, and dialog events go to the visible child.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.model.screen.callback.BooleanCallback;
import com.android.dazhihui.ui.delegate.model.screen.callback.DialogCallback;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConBondEntrustOneKey;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockPhcx;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockZqcx;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.OneKeyStock;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.util.AppConfig;

public class NewStockFragmentMain extends DelegateBaseFragment implements DialogCallback {
    /**
     * Child page now shown; showPage hides it and stops its requests before showing the next one,
     * and refresh, onResume and onDialog act on it.
     */
    BaseFragment currentFragment;
    private FragmentManager fragmentManager;
    /**
     * Set to true by showPage when the current menu holds the convertible-bond label, then passed
     * as the "filter" argument to query pages. Nothing here sets it back to false.
     */
    private boolean hasConvertibleBond;
    private BooleanCallback listener;
    /**
     * Tab labels in display order; the index of a label here decides which tab is highlighted.
     */
    private String[] menuNames;
    /**
     * Position code 0 to 9 naming a page. It is not the tab index: selectMenu and showPage map
     * each code to a fixed label resource, and the label is then looked up in menuNames.
     */
    private int currentPosition = 0;
    private int lastPosition;
    /**
     * True only between onCreateView and the onResume that follows it, so a page that showPage has
     * just refreshed is not refreshed a second time.
     */
    private boolean skipResume = false;
    /**
     * The three tab TextViews. Index i shows menuNames[i], and tabs past the end of menuNames are
     * hidden.
     */
    private TextView[] tabViews;

    /**
     * One shared click handler for the three tabs. It reads the clicked tab's current text, so a
     * tab leads to whatever label showPage last put on it, not to a fixed page.
     */
    final class TabClickListener implements View.OnClickListener {
        TabClickListener() {
        }

        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_xgsg:
                    NewStockFragmentMain.this.selectMenu(NewStockFragmentMain.this.tabViews[0].getText().toString());
                    if (NewStockFragmentMain.this.listener != null) {
                        // The host callback gets false for the first tab and true for the second
                        // and third.
                        NewStockFragmentMain.this.listener.onResult(false);
                        break;
                    }
                    break;
                case R.id.tv_zqcx:
                    NewStockFragmentMain.this.selectMenu(NewStockFragmentMain.this.tabViews[1].getText().toString());
                    if (NewStockFragmentMain.this.listener != null) {
                        NewStockFragmentMain.this.listener.onResult(true);
                        break;
                    }
                    break;
                case R.id.tv_zqfq:
                    NewStockFragmentMain.this.selectMenu(NewStockFragmentMain.this.tabViews[2].getText().toString());
                    if (NewStockFragmentMain.this.listener != null) {
                        NewStockFragmentMain.this.listener.onResult(true);
                        break;
                    }
                    break;
            }
            // Runs for every click, even when selectMenu left the position unchanged, so clicking
            // the selected tab again swaps and refreshes the same page.
            NewStockFragmentMain.this.showPage(NewStockFragmentMain.this.currentPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trade_newstock_layout, container, false);
        // Fixed size of three: tabViews[i] is bound to layout ids in the same order that
        // TabClickListener uses.
        this.tabViews = new TextView[3];
        this.tabViews[0] = (TextView) view.findViewById(R.id.tv_xgsg);
        this.tabViews[1] = (TextView) view.findViewById(R.id.tv_zqcx);
        this.tabViews[2] = (TextView) view.findViewById(R.id.tv_zqfq);
        TabClickListener listener = new TabClickListener();
        for (TextView tab : this.tabViews) {
            tab.setOnClickListener(listener);
        }
        // Child pages go into the activity's fragment manager, not this fragment's child manager,
        // and are found again there by their position tag.
        this.fragmentManager = getActivity().getSupportFragmentManager();
        if (TradeSession.tradeType == 0) {
            this.menuNames = getResources().getStringArray(R.array.TradeNewStockMenu);
        } else if (TradeSession.tradeType == 1) {
            this.menuNames = getResources().getStringArray(R.array.MarginNewStockMenu);
        }
        // The first menu label sets the starting page. For example, if menuNames[0] is the ZQCX
        // label, currentPosition becomes 1 and page 1 is shown.
        selectMenu(this.menuNames[0]);
        if (this.listener != null) {
            this.listener.onResult(false);
        }
        showPage(this.currentPosition);
        // Must come after showPage: the onResume that directly follows creation then skips its
        // refresh and only clears this flag.
        this.skipResume = true;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only when this fragment is visible, is not in the resume right after creation, has
        // a page, and the session is logged in. skipResume is cleared in every case.
        if (!isHidden() && !this.skipResume && this.currentFragment != null && TradeSession.isLoggedIn()) {
            // When no other page is pending, the current page is refreshed in place. Any
            // NewStockQueryFragment gets refreshOnResume set to false first, the opposite of what
            // showPage sets.
            if (pendingPosition == -1 || pendingPosition == this.currentPosition) {
                if (this.currentFragment instanceof NewStockQueryFragment) {
                    ((NewStockQueryFragment) this.currentFragment).refreshOnResume = false;
                }
                pendingPosition = -1;
                this.currentFragment.refresh();
            } else {
                // A pending position that differs from the current one switches pages. For
                // example, with page 3 shown and selectFirstTab called, this calls showPage(0) and
                // then clears the pending value to -1.
                showPage(pendingPosition);
                pendingPosition = -1;
            }
        }
        this.skipResume = false;
    }

    @Override
    public final void refresh() {
        super.refresh();
        // Same choice as onResume, but without the visibility or skipResume checks and without
        // touching refreshOnResume.
        if (this.currentFragment != null && TradeSession.isLoggedIn()) {
            if (pendingPosition == -1 || pendingPosition == this.currentPosition) {
                pendingPosition = -1;
                this.currentFragment.refresh();
            } else {
                showPage(pendingPosition);
                pendingPosition = -1;
            }
        }
    }

    // Page to switch to on the next resume or refresh; -1 when none is pending.
    private static int pendingPosition = -1;

    /**
     * Static, so it affects whichever instance next resumes or refreshes while logged in, and that
     * instance consumes it.
     */
    public static void selectFirstTab() {
        pendingPosition = 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host context implements BooleanCallback. Otherwise it
        // stays null and tab clicks do not report to it.
        if (context instanceof BooleanCallback) {
            this.listener = (BooleanCallback) context;
        }
    }

    @Override
    public final void onDialog(ViewMode mode) {
        // Forwards only when the visible child itself implements DialogCallback; otherwise the
        // event is dropped.
        if (this.currentFragment != null && (this.currentFragment instanceof DialogCallback)) {
            ((DialogCallback) this.currentFragment).onDialog(mode);
        }
    }

    /**
     * Sets currentPosition to the code whose label resource equals select, checking the ten labels
     * in order. A label that matches none leaves the position unchanged. A match for the code
     * already set returns with nothing changed.
     */
    private void selectMenu(String select) {
        if (select.equals(getResources().getString(R.string.NewStockMenu_XGSG))) {
            if (this.currentPosition != 0) {
                this.currentPosition = 0;
            } else {
                return;
            }
        } else if (select.equals(getResources().getString(R.string.NewStockMenu_ZQCX))) {
            if (this.currentPosition != 1) {
                this.currentPosition = 1;
            } else {
                return;
            }
        } else if (select.equals(getResources().getString(R.string.NewStockMenu_PHCX))) {
            if (this.currentPosition != 2) {
                this.currentPosition = 2;
            } else {
                return;
            }
        } else if (select.equals(getResources().getString(R.string.NewStockMenu_ZQFQ))) {
            if (this.currentPosition != 3) {
                this.currentPosition = 3;
            } else {
                return;
            }
        } else if (select.equals(getResources().getString(R.string.NewStockMenu_RGXX))) {
            if (this.currentPosition != 4) {
                this.currentPosition = 4;
            } else {
                return;
            }
        } else if (select.equals(getResources().getString(R.string.NewStockMenu_PLSG))) {
            if (this.currentPosition != 5) {
                this.currentPosition = 5;
            } else {
                return;
            }
        } else if (select.equals(getResources().getString(R.string.NewStockMenu_YXJ))) {
            if (this.currentPosition != 6) {
                this.currentPosition = 6;
            } else {
                return;
            }
        } else if (select.equals(getResources().getString(R.string.NewStockMenu_Other))) {
            if (this.currentPosition != 7) {
                this.currentPosition = 7;
            } else {
                return;
            }
        } else if (select.equals(getResources().getString(R.string.NewStockMenu_PSQYCX))) {
            if (this.currentPosition != 8) {
                this.currentPosition = 8;
            } else {
                return;
            }
        }else if (select.equals(getResources().getString(R.string.ConvertibleBondMenu_KZZSG))) {
            if (this.currentPosition != 9) {
                this.currentPosition = 9;
            } else {
                return;
            }
        }
    }


    /**
     * Reloads the menu every time, so a change of TradeSession.tradeType between calls changes the
     * labels and the child arguments.
     */
    private void showPage(int position) {
        this.currentPosition = position;
        if (TradeSession.tradeType == 0) {
            this.menuNames = getResources().getStringArray(R.array.TradeNewStockMenu);
        } else if (TradeSession.tradeType == 1) {
            this.menuNames = getResources().getStringArray(R.array.MarginNewStockMenu);
        }
        // hasConvertibleBond must be set before the child switch below, because query pages read
        // it as their "filter" argument.
        for (String s : menuNames) {
            if (s.equals(getString(R.string.ConvertibleBondMenu_KZZSG))) {
                hasConvertibleBond = true;
            }
        }
        // Turns the position code back into its label. Codes outside 0 to 9 keep the XGSG label.
        String sd = getResources().getString(R.string.NewStockMenu_XGSG);
        switch (this.currentPosition) {
            case 0:
                sd = getResources().getString(R.string.NewStockMenu_XGSG);
                break;
            case 1:
                sd = getResources().getString(R.string.NewStockMenu_ZQCX);
                break;
            case 2:
                sd = getResources().getString(R.string.NewStockMenu_PHCX);
                break;
            case 3:
                sd = getResources().getString(R.string.NewStockMenu_ZQFQ);
                break;
            case 4:
                sd = getResources().getString(R.string.NewStockMenu_RGXX);
                break;
            case 5:
                sd = getResources().getString(R.string.NewStockMenu_PLSG);
                break;
            case 6:
                sd = getResources().getString(R.string.NewStockMenu_YXJ);
                break;
            case 7:
                sd = getResources().getString(R.string.NewStockMenu_Other);
                break;
            case 8:
                sd = getResources().getString(R.string.NewStockMenu_PSQYCX);
                break;
            case 9:
                sd = getResources().getString(R.string.ConvertibleBondMenu_KZZSG);
                break;
            default:
                break;
        }
        // The parameter is reused as the tab index of that label, or -1 when the label is not in
        // this menu. In that case the tabs keep their old text, colors and visibility.
        position = -1;
        for (int i = 0; i < this.menuNames.length; i++) {
            if (sd.equals(this.menuNames[i])) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            // For example, with a two-entry menu and label index 1, tab 0 turns black, tab 1 gets
            // the highlight color and tab 2 is hidden.
            for (int i = 0; i < this.tabViews.length; i++) {
                if (i < this.menuNames.length) {
                    this.tabViews[i].setText(this.menuNames[i]);
                    this.tabViews[i].setTextColor(Color.BLACK);
                    if (position == i) {
                        this.tabViews[i].setTextColor(-13274383);
                    }
                } else {
                    this.tabViews[i].setVisibility(View.GONE);
                }
            }
        }
        BaseFragment lFragment = this.currentFragment;
        if (this.fragmentManager != null) {
            // Each page is tagged with its position code when added, so a page built once is found
            // here and reused with its state, and the switch below runs only the first time a code
            // is shown.
            BaseFragment fragment = (BaseFragment) this.fragmentManager.findFragmentByTag(String.valueOf(this.currentPosition));
            if (fragment == null) {
                switch (this.currentPosition) {
                    case 0: {
                        // Entrust and give-up pages take the same class in both trade types but
                        // get different "category" values.
                        if (TradeSession.tradeType == 0) {
                            fragment = (BaseFragment) PageRouter.resolveFragment(new PageRequest(10001, NewStockEntrust.class, new Object[0]));
                            Bundle args = new Bundle();
                            args.putInt("category", 12924);
                            fragment.setArguments(args);
                            break;
                        }
                        fragment = (BaseFragment) PageRouter.resolveFragment(new PageRequest(10001, NewStockEntrust.class, new Object[0]));
                        Bundle args = new Bundle();
                        args.putInt("category", 12938);
                        fragment.setArguments(args);
                        break;
                    }
                    case 1: {
                        // The newer query page is used only when the resource flag is on and
                        // AppConfig.getFlag() is not 8635. Otherwise a NewStockQueryFragment is
                        // built with a category that depends on the trade type.
                        if (getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK) && AppConfig.getFlag() != 8635) {
                            fragment = new NewStockZqcx();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("filter", hasConvertibleBond);
                            fragment.setArguments(bundle);
                            break;
                        }
                        if (TradeSession.tradeType == 0) {
                            fragment = new NewStockQueryFragment();
                            Bundle args = new Bundle();
                            args.putBoolean("filter", hasConvertibleBond);
                            args.putInt("category", 12024);
                            fragment.setArguments(args);
                            break;
                        }
                        fragment = new NewStockQueryFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("filter", hasConvertibleBond);
                        args.putInt("category", 12522);
                        fragment.setArguments(args);
                        break;
                    }
                    case 2: {
                        // Unlike case 1, this page checks only the resource flag.
                        if (getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                            fragment = new NewStockPhcx();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("filter", hasConvertibleBond);
                            fragment.setArguments(bundle);
                            break;
                        }
                        if (TradeSession.tradeType == 0) {
                            fragment = new NewStockQueryFragment();
                            Bundle args = new Bundle();
                            args.putBoolean("filter", hasConvertibleBond);
                            args.putInt("category", 11148);
                            fragment.setArguments(args);
                            break;
                        }
                        fragment = new NewStockQueryFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("filter", hasConvertibleBond);
                        args.putInt("category", 12510);
                        fragment.setArguments(args);
                        break;
                    }
                    case 3: {
                        if (TradeSession.tradeType == 0) {
                            fragment = new NewStockGiveup();
                            Bundle args = new Bundle();
                            args.putInt("category", 12924);
                            fragment.setArguments(args);
                            break;
                        }
                        fragment = new NewStockGiveup();
                        Bundle args = new Bundle();
                        args.putInt("category", 12938);
                        fragment.setArguments(args);
                        break;
                    }
                    // Codes 5, 7 and 9 build pages with no arguments. Codes 4 and 6 have labels
                    // above but no page here, so they reach the default.
                    case 5:
                        fragment = new OneKeyStock();
                        break;
                    case 7:
                        fragment = new NewStockOtherMenu();
                        break;
                    case 8: {
                        if (TradeSession.tradeType == 0) {
                            fragment = new NewStockQueryFragment();
                            Bundle args = new Bundle();
                            args.putInt("category", 12556);
                            fragment.setArguments(args);
                            break;
                        }
                        fragment = new NewStockQueryFragment();
                        Bundle args = new Bundle();
                        args.putInt("category", 12558);
                        fragment.setArguments(args);
                        break;
                    }
                    case 9:
                        fragment = new ConBondEntrustOneKey();
                        break;
                    default:
                        fragment = null;
                        break;
                }
            }
            this.currentFragment = fragment;
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            // The old page has its requests stopped and is hidden in the same transaction that
            // shows the new one, so only one page is visible after the commit.
            if (lFragment != null) {
                lFragment.stopRequests();
                transaction.hide(lFragment);
            }
            // A reused page is only shown again. A new page is added under its position tag so the
            // lookup above finds it next time.
            if (fragment.isAdded()) {
                transaction.show(fragment);
            } else {
                transaction.add(R.id.trade_content, fragment, String.valueOf(this.currentPosition));
            }
            this.lastPosition = this.currentPosition;
            if (this.currentFragment != null) {
                // Query pages have refreshOnResume set to true before the refresh that follows
                // every switch.
                if (this.currentFragment instanceof NewStockQueryFragment) {
                    ((NewStockQueryFragment) this.currentFragment).refreshOnResume = true;
                }
                this.currentFragment.refresh();
            }
            // The title bar's more icon is set only for the convertible-bond page and cleared for
            // every other page. This needs the host activity to be a TradeBaseFragmentActivity.
            if (this.currentFragment instanceof ConBondEntrustOneKey) {
                ((TradeBaseFragmentActivity) getActivity()).getTitleBar().setMoreImage(getResources().getDrawable(R.drawable.zhanghu));
            } else {
                ((TradeBaseFragmentActivity) getActivity()).getTitleBar().setMoreImage(null);
            }
            // The commit comes after the refresh call, so the refresh runs before the transaction
            // has been carried out.
            transaction.commit();
        }
    }
}
