/*
 * Hosts the warning screens as two header tabs: index 0 holds AddWarningFragment and index 1 holds
 * MessageWarnListFragment. onTabChecked creates each fragment lazily under a tag built from its
 * index, hides and stops the outgoing fragment, then shows and starts the incoming one, tracking
 * currentTab and currentFragment. MessageWarnListFragment puts the chosen warning into this
 * activity's intent and calls setHeaderTab(0) to switch back to the add tab.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.AdvertBaseActivity;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;
import java.util.List;

public class MessageWarnScreen extends AdvertBaseActivity implements DzhHeader.OnTabCheckListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    Fragment currentFragment;
    private int currentTab = 0;
    DzhHeader header;

    @Override
    public void init(Bundle savedInstanceState) {
        Bundle sc = getIntent().getExtras();
        setContentView(R.layout.message_warn_screen);
        this.header = (DzhHeader) findViewById(R.id.dzhHeader);
        List<String> menu = new ArrayList<>();
        menu.add("添加预警");
        menu.add("我的预警");
        this.header.setOnCheckedChangeListener(this);
        // The two labels become the tabs in list order, so tab indices match the fragments created
        // in onTabChecked.
        this.header.setupTabs(this, this, menu);
        this.header.selectTab(0, -1);
        changeLookFace(this.lookFace);
    }

    public final void setHeaderTab(int index) {
        this.header.selectTab(index, -1);
    }

    /**
     * Tags are stable per index; tab 1, for example, uses dzh:messageWarn:1, so findFragmentByTag
     * finds a fragment added earlier instead of a second one being created.
     */
    private static String fragmentTag(int index) {
        return "dzh:messageWarn:" + index;
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // The header view's tag holds a position; position 0 closes the screen, and every click is
        // reported as handled.
        int position = ((Integer) v.getTag()).intValue();
        if (position == 0) {
            finish();
        }
        return true;
    }

    public final void refreshListFragment() {
        if (this.currentFragment != null && (this.currentFragment instanceof MessageWarnListFragment)) {
            ((MessageWarnListFragment) this.currentFragment).refreshList();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch first dismisses AddWarningFragment's popup when that tab is current, then is
        // dispatched normally.
        if (this.currentFragment != null && this.currentFragment instanceof AddWarningFragment) {
            ((AddWarningFragment) this.currentFragment).dismissPopup();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        if (lookFace == null) {
            return;
        }
        // Both themes are forwarded to the header; the null check covers a call made before init
        // has found the header.
        switch (lookFace) {
            case BLACK:
                if (this.header != null) {
                    this.header.changeLookFace(lookFace);
                    return;
                }
                return;
            case WHITE:
                if (this.header != null) {
                    this.header.changeLookFace(lookFace);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 200;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
    }

    @Override
    public final void onTabChecked(int index, boolean immediate) {
        FragmentManager fm = getSupportFragmentManager();
        // currentFragment is looked up again by tag rather than taken from the field.
        this.currentFragment = fm.findFragmentByTag(fragmentTag(this.currentTab));
        Fragment toFragment = fm.findFragmentByTag(fragmentTag(index));
        // The outgoing fragment stops its requests before it is hidden, so a hidden tab does not
        // keep loading.
        if (this.currentFragment != null && this.currentFragment.isVisible()) {
            if (this.currentFragment instanceof BaseFragment) {
                ((BaseFragment) this.currentFragment).stopRequests();
            }
            fm.beginTransaction().hide(this.currentFragment).commit();
        }
        if (toFragment != null) {
            // With immediate set, an existing fragment is shown and, if it is a BaseFragment,
            // restarts its requests; without immediate, the target is stopped and kept hidden.
            if (immediate) {
                fm.beginTransaction().show(toFragment).commit();
                if (toFragment instanceof BaseFragment) {
                    ((BaseFragment) toFragment).startRequests();
                } else {
                    if (toFragment instanceof BaseFragment) {
                        ((BaseFragment) toFragment).stopRequests();
                    }
                    fm.beginTransaction().hide(toFragment).commit();
                }
            } else {
                if (toFragment instanceof BaseFragment) {
                    ((BaseFragment) toFragment).stopRequests();
                }
                fm.beginTransaction().hide(toFragment).commit();
            }
        } else if (immediate) {
            AdvertBaseFragment fragment = null;
            switch (index) {
                case 0:
                    fragment = new AddWarningFragment();
                    break;
                case 1:
                    fragment = new MessageWarnListFragment();
                    break;
                default:
                    break;
            }
            toFragment = fragment;
            fm.beginTransaction().add(R.id.frame, toFragment, fragmentTag(index)).commit();
        }
        this.currentTab = index;
        this.currentFragment = toFragment;
    }
}
