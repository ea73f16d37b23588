/*
 * Hosts two market child fragments, one for Hong Kong and one for the US, and switches between
 * them with a two-tab header. onCreateView inflates the layout, themes it and calls selectTab with
 * the remembered tab. selectTab creates each child on first use and swaps it in through the child
 * fragment manager. currentFragment records the visible child, which receives the forwarded
 * refresh, visibility and theme calls. Clicks on the two tab layouts call selectTab.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;

public class MarketUSHKFragment extends MarketBaseFragment implements View.OnClickListener {
    private MarketBaseFragment hkFragment;
    private View hkLayout;
    private View hkSelected;
    private View hkUsTab;
    /**
     * Child currently shown. It is null until the first selectTab, and it is the only child that
     * receives forwarded refresh, visibility and theme calls.
     */
    private MarketBaseFragment currentFragment;
    private View rootView;
    private View topDivider;
    private MarketBaseFragment usFragment;
    private View usLayout;
    private View usSelected;
    private final int TAB_HK = 0;
    private final int TAB_US = 1;
    /**
     * Last selected tab, 0 for HK and 1 for US. It is kept in the fragment, so a recreated view
     * restores the same tab in onCreateView.
     */
    private int currentTab = 0;

    public MarketUSHKFragment() {
        pageType = 9;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.cloneInContext(getActivity()).inflate(R.layout.market_us_hk_fragment, container, false);
        this.topDivider = this.rootView.findViewById(R.id.top_divider);
        this.hkUsTab = this.rootView.findViewById(R.id.market_hk_us_tab);
        this.hkLayout = this.rootView.findViewById(R.id.market_hk_layout);
        this.hkLayout.setOnClickListener(this);
        this.usLayout = this.rootView.findViewById(R.id.market_us_layout);
        this.usLayout.setOnClickListener(this);
        this.hkSelected = this.rootView.findViewById(R.id.market_hk_selected);
        this.usSelected = this.rootView.findViewById(R.id.market_us_selected);
        // This runs before selectTab, so on the first creation currentFragment is null and only
        // super.applyTheme takes effect. After the view is recreated, the remembered child and the
        // tab header are themed.
        applyTheme(activityCallback);
        selectTab(this.currentTab);
        return this.rootView;
    }

    /**
     * Each child is created once, marked as a child and given parentState, then reused on later
     * selections. Any id other than 0 or 1 falls back to the HK child but still stores that id in
     * currentTab.
     */
    private void selectTab(int id) {
        MarketBaseFragment topFragment = null;
        this.currentTab = id;
        switch (id) {
            case 0:
                if (this.hkFragment == null) {
                    this.hkFragment = new MarketHKFragment();
                    this.hkFragment.setChildMode();
                    this.hkFragment.setParentState(parentState);
                }
                topFragment = this.hkFragment;
                break;
            case 1:
                if (this.usFragment == null) {
                    this.usFragment = new MarketUSFragment();
                    this.usFragment.setChildMode();
                    this.usFragment.setParentState(parentState);
                }
                topFragment = this.usFragment;
                break;
            default:
                if (this.hkFragment == null) {
                    this.hkFragment = new MarketHKFragment();
                    this.hkFragment.setChildMode();
                    this.hkFragment.setParentState(parentState);
                }
                topFragment = this.hkFragment;
                break;
        }
        if (topFragment != null) {
            MarketBaseFragment f = this.currentFragment;
            // Selecting the tab already shown skips the transaction, so a repeat tap only resets
            // the indicators. Example: the first call with 0 adds HK. Tapping US then calls
            // onBecomeHidden on HK, hides it and adds US. Tapping HK again hides US, shows the
            // already-added HK and calls its onBecomeVisible.
            if (this.currentFragment != topFragment) {
                // hide the previous child fragment and add or show the selected one
                this.currentFragment = topFragment;
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                if (f != null) {
                    f.onBecomeHidden();
                    transaction.hide(f);
                }
                // A freshly added child gets no onBecomeVisible call here; only an already-added
                // child that is shown again receives one.
                if (!topFragment.isAdded()) {
                    transaction.add(R.id.fragment, topFragment);
                } else {
                    transaction.show(topFragment);
                    topFragment.onBecomeVisible();
                }
                transaction.commit();
            }
            // An id other than 0 or 1 leaves both indicators unchanged.
            switch (this.currentTab) {
                case 0:
                    this.hkSelected.setVisibility(View.VISIBLE);
                    this.usSelected.setVisibility(View.GONE);
                    return;
                case 1:
                    this.hkSelected.setVisibility(View.GONE);
                    this.usSelected.setVisibility(View.VISIBLE);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void refresh() {
        super.refresh();
        // Only the visible child is refreshed; the hidden one is left as is until it is shown.
        if (this.currentFragment != null) {
            this.currentFragment.refresh();
        }
    }

    @Override
    public final void onBecomeVisible() {
        super.onBecomeVisible();
        if (this.currentFragment != null) {
            this.currentFragment.onBecomeVisible();
        }
    }

    @Override
    public final void onBecomeHidden() {
        super.onBecomeHidden();
        if (this.currentFragment != null) {
            this.currentFragment.onBecomeHidden();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on views other than the two tab layouts are ignored.
        int vId = v.getId();
        if (vId == R.id.market_hk_layout) {
            selectTab(0);
        } else if (vId == R.id.market_us_layout) {
            selectTab(1);
        }
    }

    @Override
    public final void applyTheme(LookFace theme) {
        super.applyTheme(theme);
        // Nothing beyond super runs until a child is shown, a theme is given and the fragment is
        // attached to an activity. Themes other than BLACK and WHITE only reach the child.
        if (this.currentFragment != null && theme != null && getActivity() != null) {
            this.currentFragment.applyTheme(theme);
            TextView txt;
            switch (theme) {
                case BLACK:
                    // The child has already been themed at this point, even if rootView is null.
                    if (this.rootView != null) {
                        this.rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_bg));
                        txt = (TextView) this.rootView.findViewById(R.id.market_us_text);
                        if (txt != null) {
                            txt.setTextColor(Color.WHITE);
                        }
                        txt = (TextView) this.rootView.findViewById(R.id.market_hk_text);
                        if (txt != null) {
                            txt.setTextColor(Color.WHITE);
                        }
                        this.hkUsTab.setBackgroundColor(-14538447);
                        this.topDivider.setBackgroundColor(getResources().getColor(R.color.theme_black_market_list_label_divider));
                        return;
                    }
                    return;
                case WHITE:
                    if (this.rootView != null) {
                        this.rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_bg));
                        txt = (TextView) this.rootView.findViewById(R.id.market_us_text);
                        if (txt != null) {
                            txt.setTextColor(-14540254);
                        }
                        txt = (TextView) this.rootView.findViewById(R.id.market_hk_text);
                        if (txt != null) {
                            txt.setTextColor(-14540254);
                        }
                        this.hkUsTab.setBackgroundColor(Color.WHITE);
                        this.topDivider.setBackgroundColor(getResources().getColor(R.color.theme_white_market_list_label_divider));
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
