/*
 * Switches the single frame of this screen between fragments according to a mode code, which comes
 * first from the intent (default 1004) and later from the tab indicator. Each mode's fragment is
 * created once and added under a mode-specific tag. Later switches hide and show these fragments,
 * sending stopRequests to the one being hidden and startRequests to the one being shown.
 * currentMode tracks the mode whose fragment is on screen.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.TabIndicatorLayout;

public class SelfStockMoreListScreen extends BaseActivity implements TabIndicatorLayout.CheckedChangeListener {
    
    private TabIndicatorLayout tabLayout;
    
    /**
     * Read by switchTo to find the fragment to hide, so it has to be updated after every switch.
     */
    private int currentMode;
    
    private View rootView;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void init(final Bundle savedInstanceState) {
        this.setContentView(R.layout.self_stock_money_activity);
        this.tabLayout = (TabIndicatorLayout)this.findViewById(R.id.tab_indicator);
        this.rootView = this.findViewById(R.id.root);
        this.tabLayout.setOnCheckedChangeListener(this);
        final Intent intent = this.getIntent();
        // Falls back to 1004 when there is no intent or no mode extra.
        this.currentMode = 1004;
        if (intent != null) {
            this.currentMode = intent.getIntExtra("mode", 1004);
        }
        // On first run nothing is tagged yet, so switchTo finds nothing to hide and adds a new
        // fragment; e.g. mode 1003 from the intent creates a SelfStockMoneyParentFragment with
        // menuType 1003.
        this.onModeChecked(this.currentMode);
        this.tabLayout.setModeSelected(this.currentMode);
        this.changeLookFace(this.mLookFace);
    }
    
    @Override
    protected void changeLookFace(final LookFace theme) {
        super.changeLookFace(theme);
        if (theme != null) {
            // Only WHITE and BLACK reach the tab layout, and both branches apply the theme the
            // same way.
            switch (theme) {
                case WHITE: {
                    if (this.tabLayout != null) {
                        this.tabLayout.applyTheme(theme);
                        break;
                    }
                    break;
                }
                case BLACK: {
                    if (this.tabLayout != null) {
                        this.tabLayout.applyTheme(theme);
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    @Override
    public final void onModeChecked(final int mode) {
        // 1001 does not switch: it calls onLoadingEnd on the current mode's fragment when that
        // fragment is visible, leaving currentMode unchanged. Codes 1002 to 1006 switch, and any
        // other code is ignored.
        switch (mode) {
            case 1001: {
                final android.support.v4.app.i manager = this.getSupportFragmentManager();
                final Fragment fragmentByTag = manager.a(tagFor(this.currentMode));
                if (fragmentByTag != null && fragmentByTag.isVisible()) {
                    ((BaseFragment)fragmentByTag).onLoadingEnd();
                    return;
                }
                break;
            }
            case 1002: {
                this.switchTo(mode);
                return;
            }
            case 1003: {
                this.switchTo(mode);
                return;
            }
            case 1004: {
                this.switchTo(mode);
                return;
            }
            case 1005: {
                this.switchTo(mode);
                return;
            }
            case 1006: {
                this.switchTo(mode);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * A fragment is created only the first time a mode is chosen; later switches find it by tag
     * and show it again.
     */
    private void switchTo(final int mode) {
        final android.support.v4.app.i fragmentManager = this.getSupportFragmentManager();
        final Fragment fragmentByTag = fragmentManager.a(tagFor(this.currentMode));
        final Fragment fragmentByTag2 = fragmentManager.a(tagFor(mode));
        if (fragmentByTag != null && fragmentByTag.isVisible()) {
            // Hides the current fragment; the stopRequests call that follows goes to the fragment
            // being hidden.
            fragmentManager.a().b(fragmentByTag).c();
            if (fragmentByTag instanceof BaseFragment) {
                ((BaseFragment)fragmentByTag).stopRequests();
            }
        }
        // A fragment already added under this mode's tag is shown and asked to start its requests
        // again.
        if (fragmentByTag2 != null) {
            fragmentManager.a().c(fragmentByTag2).c();
            if (fragmentByTag2 instanceof BaseFragment) {
                ((BaseFragment)fragmentByTag2).startRequests();
            }
        }
        else {
            Fragment fragment;
            // Modes 1002, 1003, 1004 and 1006 share SelfStockMoneyParentFragment and differ only
            // in the menuType set before it is added; 1005 shows a NewsListFragment.
            switch (mode) {
                case 1002: {
                    final SelfStockMoneyParentFragment fragment2 = new SelfStockMoneyParentFragment();
                    fragment = fragment2;
                    fragment2.menuType = mode;
                    break;
                }
                case 1003: {
                    final SelfStockMoneyParentFragment fragment2 = new SelfStockMoneyParentFragment();
                    fragment = fragment2;
                    fragment2.menuType = mode;
                    break;
                }
                case 1004: {
                    final SelfStockMoneyParentFragment fragment2 = new SelfStockMoneyParentFragment();
                    fragment = fragment2;
                    fragment2.menuType = mode;
                    break;
                }
                case 1005: {
                    fragment = NewsListFragment.newInstance(2, "1", this.getResources().getString(R.string.stock_self_news), false, true);
                    break;
                }
                case 1006: {
                    final SelfStockMoneyParentFragment fragment2 = new SelfStockMoneyParentFragment();
                    fragment = fragment2;
                    fragment2.menuType = mode;
                    break;
                }
                default: {
                    fragment = null;
                    break;
                }
            }
            // Added to R.id.frame under tagFor(mode), so later switches find it and do not create
            // a duplicate.
            fragmentManager.a().a(R.id.frame, fragment, tagFor(mode)).c();
        }
        // Updated last, so the lookups above still used the previous mode.
        this.currentMode = mode;
    }
    
    private static String tagFor(final int mode) {
        // Example: mode 1004 gives "dzh:ZiJinTab2:1004".
        return "dzh:ZiJinTab2:" + mode;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        DzhApplication.getInstance();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        DzhApplication.getInstance();
    }
    
}
