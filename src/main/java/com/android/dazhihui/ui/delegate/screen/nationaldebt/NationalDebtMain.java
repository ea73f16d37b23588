/*
 * Activity hosting three tabs in one content area: funds home (0), cancel list (1) and query menu
 * (2), all switched through showTab. Fragments are kept in the FragmentManager with their index as
 * tag, so a revisited tab is shown again rather than rebuilt, while the previous one is hidden and
 * its requests stopped. The header's title and right image follow the tab; on tab 1 the header
 * toggles the list style, which is saved to the app database and pushed to the query fragment.
 * Back from tab 1 or 2 returns to tab 0, and back from tab 0 closes the activity.
 */
package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryMenu;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class NationalDebtMain extends DelegateBaseActivity
        implements NationalDebt.OnTabSelectListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    public DzhHeader header;
    /**
     * tabIndex drives the header and back handling; currentTab is set to the same index at the end
     * of each switch.
     */
    private int currentTab, tabIndex = 0;
    private ViewMode queryStyle;
    private FragmentManager fragmentManager;
    private BaseFragment currentFragment;
    private Bundle extras;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_nationaldebt_main);
        extras = getIntent().getExtras();
        header = (DzhHeader) findViewById(R.id.trade_header);
        queryStyle = AppConfig2.getInstance().queryStyle;
        header.setup(this, this);
        fragmentManager = getSupportFragmentManager();
        // Opens the home tab. header and fragmentManager are assigned before this because showTab
        // uses both.
        showTab(tabIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume on the home tab queries the funds again, so the figure is refreshed after
        // returning from other screens.
        if (currentFragment instanceof NationalDebt) {
            ((NationalDebt) currentFragment).queryNationalDebtInfo();
        }
    }

    @Override
    public final void onTabSelected(int index) {
        showTab(index);
    }

    private void showTab(int index) {
        tabIndex = index;
        switch (tabIndex) {
            case 0:
                header.setTitle(getResources().getString(R.string.TradeMenu_NationalDebtReverseRepurchase));
                //右上角不显示按钮
                header.setRightImage(null);
                break;
            case 1:
                header.setTitle("撤单");
                // The style is read again here, so a style saved elsewhere shows up in the cancel
                // tab's icon.
                queryStyle = AppConfig2.getInstance().queryStyle;
                if (queryStyle == ViewMode.ORIGINAL) {
                    header.setRightImage(getResources().getDrawable(R.drawable.card));
                } else if (queryStyle == ViewMode.NEW) {
                    header.setRightImage(getResources().getDrawable(R.drawable.list));
                }
                break;
            case 2:
                header.setTitle("查询");
                header.setRightImage(null);
                break;
        }
        BaseFragment lastFragment = currentFragment;
        if (fragmentManager == null) return;
        // The lookup uses the same index tag that add uses below, so each tab's fragment is built
        // only once per FragmentManager.
        BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(String.valueOf(index));
        if (fragment == null) {
            switch (index) {
                case 0:
                    fragment = new NationalDebt();
                    break;
                case 1: {
                    fragment = new TradeQueryFragment();
                    Bundle bundle = new Bundle();
                    // Flag 8677 gives the cancel list category 1; any other flag gives 11132.
                    if (AppConfig.getFlag() == 8677) {
                        bundle.putInt("category", 1);
                    } else {
                        bundle.putInt("category", 11132);
                    }
                    fragment.setArguments(bundle);
                    break;
                }
                case 2: {
                    fragment = new TradeQueryMenu();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    fragment.setArguments(bundle);
                    break;
                }
            }
        }
        currentFragment = fragment;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The previous fragment's requests are stopped before it is hidden, so a hidden tab does
        // not keep its requests running.
        if (lastFragment != null) {
            lastFragment.stopRequests();
            transaction.hide(lastFragment);
        }
        // A fragment that was added once is only shown again later, which keeps its state.
        if (!fragment.isAdded()) {
            transaction.add(R.id.trade_content, fragment, String.valueOf(index));
        } else {
            transaction.show(fragment);
        }
        currentTab = index;
        if (currentFragment != null) {
            currentFragment.startRequests();
        }
        // The home tab queries the funds every time it is switched to, not only when it is
        // created.
        if (currentFragment instanceof NationalDebt) {
            ((NationalDebt) currentFragment).queryNationalDebtInfo();
        }
        transaction.commit();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back from tab 1 or 2 steps to tab 0, and back from tab 0 finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tabIndex == 0) {
                finish();
            } else {
                showTab(0);
            }
        }
        return false;
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // The tapped header button carries a menu id in its tag. Id 0 behaves like back; id 3
        // toggles the list style, but only while the cancel tab is showing.
        int menuId = (Integer) v.getTag();
        switch (menuId) {
            case 0:
                if (tabIndex == 0) {
                    finish();
                } else {
                    showTab(0);
                }
                break;
            case 3:
                if (tabIndex == 1) {
                    // The style flips through 1 - value: a current value of 0 gives 1, which is
                    // taken as NEW, and 1 gives 0, which is taken as ORIGINAL. Any other result
                    // leaves queryStyle unchanged.
                    int selectModel = 1 - AppConfig2.getInstance().queryStyle.value;
                    if (selectModel == 0) {
                        queryStyle = ViewMode.ORIGINAL;
                    } else if (selectModel == 1) {
                        queryStyle = ViewMode.NEW;
                    }
                    AppConfig2 mAppConfig2 = AppConfig2.getInstance();
                    mAppConfig2.queryStyle = queryStyle;
                    // The choice is stored under "dzh_query_style" so it outlasts this activity,
                    // and then the database's resources are released.
                    AppDatabase.getInstance().saveInt("dzh_query_style", mAppConfig2.queryStyle.value);
                    AppDatabase.getInstance().releaseResources();
                    if (queryStyle == ViewMode.ORIGINAL) {
                        header.setRightImage(getResources().getDrawable(R.drawable.card));
                    } else if (queryStyle == ViewMode.NEW) {
                        header.setRightImage(getResources().getDrawable(R.drawable.list));
                    }
                    ((TradeQueryFragment) currentFragment).setViewMode(queryStyle);
                }
                break;
        }
        return true;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        if (AppConfig.isSupportListSwitch()) {
            // The flags value depends on whether list switching is supported: 8232 if it is, 40 if
            // not. DzhHeader reads its meaning.
            config.flags = 8232;
        } else {
            config.flags = 40;
        }
        config.clickListener = this;
        config.title = getResources().getString(R.string.TradeMenu_NationalDebtReverseRepurchase);
        // The right image (the cancel tab's list style) comes from the style read in init; the
        // header asks again after init (changeLookFace), so the home tab keeps none.
        if (tabIndex != 1) {
            config.rightImage = null;
        } else if (queryStyle == ViewMode.ORIGINAL) {
            config.rightImage = getResources().getDrawable(R.drawable.card);
        } else if (queryStyle == ViewMode.NEW) {
            config.rightImage = getResources().getDrawable(R.drawable.list);
        }
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        // Replaces the header reference that showTab and the style toggle write to.
        header = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        // Lets the header redraw itself for the new look after the base class applies it.
        header.refreshLookFace();
    }
}
