/*
 * Hosts a tab pager whose set of pages depends on menuType. The creating screen sets menuType
 * before the fragment is attached. onCreateView picks the tab titles from it, and
 * onActivityCreated builds one child fragment per title and binds them to the pager through the
 * inner adapter. The adapter reads its page count, its page fragments and its titles straight from
 * the tabTitles and fragments arrays, so both must be filled before the pager is told to refresh.
 * Request start/stop, loading-end refresh and theme changes are forwarded only to the fragment on
 * the pager's current item.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.m;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.screen.stock.market.SelfStockMoreListFragment;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.ui.widget.IndexResolver;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.TabPageIndicator;
import com.android.dazhihui.util.AppConfig;

import java.io.PrintStream;

public class SelfStockMoneyParentFragment extends BaseFragment {

    /**
     * Replaced in onCreateView before the pager exists; its length decides how many child
     * fragments onActivityCreated creates, so this array and fragments end up the same length.
     */
    private String[] tabTitles;
    private MoneyPagerAdapter pagerAdapter;
    /**
     * Child pages indexed by tab position; null until onActivityCreated fills it, and every entry
     * stays null when menuType is not 1002, 1003, 1004 or 1006.
     */
    private BaseFragment[] fragments;
    /**
     * Written by the page-selected callback registered in onActivityCreated.
     */
    private int currentPage;
    private android.support.v4.app.i childFragmentManager;
    /**
     * Page the pager is moved to after setup, only when it differs from the current item and lies
     * in 0..fragments.length-1.
     */
    private int savedPage;
    /**
     * Package-visible so the creating screen can set it before attach; 1002, 1003, 1004 and 1006
     * select the page sets built in onActivityCreated, 1006 also cuts the tabs to two, and the
     * value is part of every page's fragment tag.
     */
    int menuType;
    private MyViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private View contentView;

    public SelfStockMoneyParentFragment() {
        this.tabTitles = new String[]{"自选", "沪深", "行业", "概念"};
        this.savedPage = 0;
        this.menuType = 0;
        this.currentPage = 0;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflating through a ContextThemeWrapper with MarketPageIndicator lets the tab indicator
        // in the layout pick up that style.
        final LayoutInflater inflater2 = inflater.cloneInContext(new ContextThemeWrapper(this.getActivity(), R.style.MarketPageIndicator));
        // With self grouping on, the first tab shows the selected group name in place of the fixed
        // first label; menuType 1006 keeps two tabs, e.g. [group name, second label], and every
        // other value keeps four.
        if (AppConfig.isSelfGrouping()) {
            if (this.menuType == 1006) {
                this.tabTitles = new String[]{SelfGroupManager.InstanceHolder.getInstance().getSelectedGroupName(), "沪深"};
            }
            else {
                this.tabTitles = new String[]{SelfGroupManager.InstanceHolder.getInstance().getSelectedGroupName(), "沪深", "行业", "概念"};
            }
        }
        else if (this.menuType == 1006) {
            this.tabTitles = new String[]{"自选", "沪深"};
        }
        else {
            this.tabTitles = new String[]{"自选", "沪深", "行业", "概念"};
        }
        this.contentView = inflater2.inflate(R.layout.money_parent_layout, container, false);
        this.viewPager = (MyViewPager)this.contentView.findViewById(R.id.market_money_pager);
        this.viewPager.setIsCanScroll(false);
        this.tabIndicator = (TabPageIndicator)this.contentView.findViewById(R.id.market_tab);
        this.tabIndicator.setTabDisplayNumber(4);
        // Run again here, once contentView and tabIndicator exist, so the saved theme's background
        // colour and indicator theme are applied on first display.
        this.setActivityCallback(activityCallback);
        return this.contentView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter gets the child manager, so its pages are nested in this fragment rather than
        // in the activity.
        this.childFragmentManager = this.getChildFragmentManager();
        this.pagerAdapter = new MoneyPagerAdapter(this.childFragmentManager);
        this.viewPager.setAdapter(this.pagerAdapter);
        // With at most four tabs, an off-screen limit of 4 lets the pager keep every page attached
        // once it has been created.
        this.viewPager.setOffscreenPageLimit(4);
        this.tabIndicator.setViewPagerScrollSmooth(false);
        this.tabIndicator.setViewPager(this.viewPager);
        // Only the first successful call builds pages; later calls keep the existing array and
        // skip the rest of the setup.
        if (this.fragments == null) {
            // Bails out before building pages when childFragmentManager.e() is true or the
            // activity is missing or finishing; fragments then stays null, the adapter reports
            // zero pages, and a later call tries again.
            if (this.childFragmentManager != null && this.childFragmentManager.e() || this.getActivity() == null || this.getActivity().isFinishing()) {
                return;
            }
            // One slot per title: two for menuType 1006 and four otherwise. The switches below
            // only fill indices 0 to 3.
            this.fragments = new BaseFragment[this.tabTitles.length];
            for (int i = 0; i < this.fragments.length; ++i) {
                if (this.fragments[i] == null) {
                    PrintStream out = System.out;
                    new StringBuilder("guquan---mFirstMenuType = ").append(this.menuType);
                    final BaseFragment[] fragments = this.fragments;
                    final int menuType = this.menuType;
                    Object item;
                    // Each branch puts a list fragment with its own menuType at index 0 and market
                    // pages for the remaining tabs, each page receiving a MarketVo under market_vo
                    // and plate_list_sequence 1 in its argument bundle.
                    if (menuType == 1002) {
                        switch (i) {
                            case 0: {
                                item = new SelfStockMoreListFragment();
                                ((SelfStockMoreListFragment)item).menuType = 101;
                                break;
                            }
                            case 1: {
                                final Bundle args = new Bundle();
                                args.putParcelable("market_vo", new MarketVo("\u6caa\u6df1A\u80a1", false, false, -100));
                                args.putInt("plate_list_sequence", 1);
                                item = StockSecondFragment.newInstance(args);
                                break;
                            }
                            case 2: {
                                final Bundle args = new Bundle();
                                args.putParcelable("market_vo", new MarketVo("\u884c\u4e1a\u677f\u5757", false, false, -100));
                                args.putInt("plate_list_sequence", 1);
                                item = StockSecondFragment.newInstance(args);
                                break;
                            }
                            case 3: {
                                final Bundle args = new Bundle();
                                args.putParcelable("market_vo", new MarketVo("\u6982\u5ff5\u677f\u5757", false, false, -100));
                                args.putInt("plate_list_sequence", 1);
                                item = StockSecondFragment.newInstance(args);
                                break;
                            }
                            default: {
                                item = null;
                                break;
                            }
                        }
                    }
                    else if (menuType == 1003) {
                        switch (i) {
                            case 0: {
                                item = new SelfStockMoreListFragment();
                                ((SelfStockMoreListFragment)item).menuType = 106;
                                break;
                            }
                            case 1: {
                                final Bundle args = new Bundle();
                                args.putParcelable("market_vo", new MarketVo("\u6caa\u6df1A\u80a1", false, false, -100));
                                args.putInt("plate_list_sequence", 1);
                                item = DDESecondFragment.newInstance(args);
                                break;
                            }
                            case 2: {
                                final Bundle args = new Bundle();
                                args.putParcelable("market_vo", new MarketVo("\u884c\u4e1a\u677f\u5757", false, false, -100));
                                args.putInt("plate_list_sequence", 1);
                                item = DDESecondFragment.newInstance(args);
                                break;
                            }
                            case 3: {
                                final Bundle args = new Bundle();
                                args.putParcelable("market_vo", new MarketVo("\u6982\u5ff5\u677f\u5757", false, false, -100));
                                args.putInt("plate_list_sequence", 1);
                                item = DDESecondFragment.newInstance(args);
                                break;
                            }
                            default: {
                                item = null;
                                break;
                            }
                        }
                    }
                    else if (menuType == 1004) {
                        switch (i) {
                            case 0: {
                                item = new SelfStockMoreListFragment();
                                ((SelfStockMoreListFragment)item).menuType = 107;
                                break;
                            }
                            case 1: {
                                final Bundle args = new Bundle();
                                args.putParcelable("market_vo", new MarketVo("\u6caa\u6df1A\u80a1", false, false, -100));
                                args.putInt("plate_list_sequence", 1);
                                args.putInt(ZiJinSecondFragment.BUNDLE_KEY, ZiJinSecondFragment.BUNDLE_VALUE);
                                item = ZiJinSecondFragment.newInstance(args);
                                break;
                            }
                            case 2: {
                                final Bundle args = new Bundle();
                                args.putParcelable("market_vo", new MarketVo("\u884c\u4e1a\u677f\u5757", false, false, -100));
                                args.putInt("plate_list_sequence", 1);
                                item = ZijinSecondPlateFragment.newInstance(args);
                                break;
                            }
                            case 3: {
                                final Bundle args = new Bundle();
                                args.putParcelable("market_vo", new MarketVo("\u6982\u5ff5\u677f\u5757", false, false, -100));
                                args.putInt("plate_list_sequence", 1);
                                item = ZijinSecondPlateFragment.newInstance(args);
                                break;
                            }
                            default: {
                                item = null;
                                break;
                            }
                        }
                    }
                    else if (menuType == 1006) {
                        switch (i) {
                            case 0: {
                                item = new SelfStockMoreListFragment();
                                ((SelfStockMoreListFragment)item).menuType = 1006;
                                break;
                            }
                            case 1: {
                                final MarketVo marketVo = new MarketVo("\u8d22\u52a1", false, false, 0);
                                final Bundle args = new Bundle();
                                args.putParcelable("market_vo", marketVo);
                                item = MarketManager.get().createFragment(args, marketVo);
                                ((MarketBaseFragment)item).setBundleArgs(args);
                                break;
                            }
                            default: {
                                item = null;
                                break;
                            }
                        }
                    }
                    else {
                        // An unmatched menuType leaves every slot null, so the adapter gets null
                        // for each of those pages.
                        item = null;
                    }
                    // item is an Object so the branches can assign different fragment types; each
                    // must be a BaseFragment, or null, for this cast to succeed.
                    fragments[i] = (BaseFragment)item;
                }
            }
            // The listener only records the selected position in currentPage; its other two
            // callbacks do nothing.
            if (this.pagerAdapter != null) {
                this.viewPager.a(new ViewPager.e() {
                    @Override
                    public void a(final int position, final float positionOffset, final int positionOffsetPixels) {
                    }

                    @Override
                    public void a(final int state) {
                    }

                    @Override
                    public void b(final int position) {
                        SelfStockMoneyParentFragment.this.currentPage = position;
                    }
                });
            }
            if (this.pagerAdapter != null) {
                // Needed after the array is filled because the adapter was attached while
                // fragments was still null and reported zero pages at that time.
                this.pagerAdapter.c();
            }
            this.viewPager.requestLayout();
            this.viewPager.postInvalidate();
            if (this.tabIndicator != null) {
                // The indicator has to pick up the new titles and count, or its tabs would not
                // match the pages.
                this.tabIndicator.notifyDataSetChanged();
            }
            // Example: with savedPage 0 and a fresh pager on item 0 nothing moves. A savedPage
            // outside the fragments range is ignored.
            if (this.savedPage != this.viewPager.getCurrentItem()) {
                if (this.fragments != null && this.savedPage >= 0 && this.savedPage < this.fragments.length) {
                    this.viewPager.a(this.savedPage, false);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public final void onLoadingEnd() {
        super.onLoadingEnd();
        // The entry at the current item must be non-null and a MarketBaseFragment, because it is
        // cast and refreshed directly; only the visible page is refreshed.
        if (this.viewPager != null && this.pagerAdapter != null && this.fragments != null) {
            final int currentItem = this.viewPager.getCurrentItem();
            if (currentItem >= 0 && currentItem < this.fragments.length) {
                ((MarketBaseFragment)this.fragments[currentItem]).refresh();
            }
        }
    }

    @Override
    public final void stopRequests() {
        super.stopRequests();
        // Only the page on the current item is stopped. Other pages are left as they are, and a
        // null entry is skipped.
        if (this.viewPager != null && this.fragments != null) {
            final int currentItem = this.viewPager.getCurrentItem();
            if (currentItem >= 0) {
                if (currentItem < this.fragments.length) {
                    if (this.fragments[currentItem] != null) {
                        this.fragments[currentItem].stopRequests();
                    }
                }
            }
        }
    }

    @Override
    public final void startRequests() {
        super.startRequests();
        // Mirrors stopRequests: only the current page is asked to start its requests.
        if (this.viewPager != null && this.fragments != null) {
            final int currentItem = this.viewPager.getCurrentItem();
            if (currentItem >= 0) {
                if (currentItem < this.fragments.length) {
                    if (this.fragments[currentItem] != null) {
                        this.fragments[currentItem].startRequests();
                    }
                }
            }
        }
    }

    @Override
    public final void setActivityCallback(final LookFace token) {
        super.setActivityCallback(token);
        // Does nothing until both a theme and an activity are present; onCreateView calls this
        // again once the views exist.
        if (token != null && this.getActivity() != null) {
            if (this.tabIndicator != null) {
                this.tabIndicator.refreshTheme();
            }
            if (token != null) {
                // Records the theme in activityCallback and paints the root with the matching
                // market background. Other LookFace values only refresh the indicator and the
                // child page.
                switch (token) {
                    case BLACK: {
                        activityCallback = LookFace.BLACK;
                        if (this.contentView != null) {
                            this.contentView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.theme_black_market_bg));
                        }
                        break;
                    }
                    case WHITE: {
                        activityCallback = LookFace.WHITE;
                        if (this.contentView != null) {
                            this.contentView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.theme_white_market_bg));
                        }
                        break;
                    }
                }
            }
            // The theme reaches the current page only. A visible AdvertBaseFragment there also
            // gets setAdvertShown(false).
            if (this.viewPager != null && this.fragments != null) {
                final int currentItem = this.viewPager.getCurrentItem();
                if (currentItem >= 0 && currentItem < this.fragments.length && this.fragments[currentItem] != null) {
                    this.fragments[currentItem].setActivityCallback(token);
                    if (this.fragments[currentItem] instanceof AdvertBaseFragment && this.fragments[currentItem].isVisible()) {
                        ((AdvertBaseFragment)this.fragments[currentItem]).setAdvertShown(false);
                    }
                }
            }
        }
    }

    /**
     * Serves pages from the outer fragments array and titles from tabTitles. It adds each page to
     * the child manager under a tag built from container id, position and menuType, and keeps the
     * menu and user-visible hints on the primary page only.
     */
    private final class MoneyPagerAdapter extends android.support.v4.app.l implements IndexResolver
    {
        private android.support.v4.app.i fragmentManager;
        private m transaction;
        private Fragment currentFragment;

        public MoneyPagerAdapter(final android.support.v4.app.i fragmentManager) {
            super(fragmentManager);
            this.transaction = null;
            this.currentFragment = null;
            this.fragmentManager = fragmentManager;
        }

        @Override
        public final int b() {
            // Zero until onActivityCreated fills fragments, which keeps the pager empty during the
            // early return.
            if (SelfStockMoneyParentFragment.this.fragments == null) {
                return 0;
            }
            return SelfStockMoneyParentFragment.this.fragments.length;
        }

        @Override
        public final Fragment a(final int position) {
            return SelfStockMoneyParentFragment.this.fragments[position];
        }

        @Override
        public final Object a(final ViewGroup container, final int position) {
            // A transaction is opened lazily and held across calls until a() is called with no
            // arguments.
            if (this.transaction == null) {
                this.transaction = this.fragmentManager.a();
            }
            if (this.transaction == null) {
                return null;
            }
            final long itemId = position;
            // Looking the page up by tag first means a page already in the manager is reused
            // rather than added twice. menuType in the tag keeps pages of different menu types
            // apart.
            final String fragmentTag = makeFragmentTag(container.getId(), itemId, SelfStockMoneyParentFragment.this.menuType);
            Fragment fragment = this.fragmentManager.a(fragmentTag);
            if (fragment == null) {
                fragment = this.a(position);
                // An empty slot yields null, as does a missing transaction above; the pager gets
                // null for that position.
                if (fragment == null) {
                    return null;
                }
                this.transaction.a(container.getId(), fragment, makeFragmentTag(container.getId(), itemId, SelfStockMoneyParentFragment.this.menuType));
            }
            // Pages other than the primary one start with both hints off; a(Object) turns them on
            // when a page becomes primary.
            if (fragment != this.currentFragment) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }
            return fragment;
        }

        @Override
        public final void a(final ViewGroup container, final int position, final Object object) {
            // Only ensures a transaction is held. The fragment is neither removed nor detached, so
            // pages stay in the manager.
            if (this.transaction == null) {
                this.transaction = this.fragmentManager.a();
            }
        }

        @Override
        public final void a(final ViewGroup container) {
        }

        @Override
        public final CharSequence c(final int position) {
            // A missing title array or an out-of-range position gives an empty title instead of an
            // exception.
            if (SelfStockMoneyParentFragment.this.tabTitles == null || SelfStockMoneyParentFragment.this.tabTitles.length == 0) {
                return "";
            }
            if (position < 0 || position >= SelfStockMoneyParentFragment.this.tabTitles.length) {
                return "";
            }
            return SelfStockMoneyParentFragment.this.tabTitles[position];
        }

        @Override
        public final long b(final int position) {
            // The item id equals the position, which is also the id part of the fragment tag.
            return position;
        }

        @Override
        public final void a(final Object object) {
            final Fragment fragment = (Fragment)object;
            // Moves both hints from the old primary page to the new one; calling again with the
            // same page changes nothing.
            if (fragment != this.currentFragment) {
                if (this.currentFragment != null) {
                    this.currentFragment.setMenuVisibility(false);
                    this.currentFragment.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                this.currentFragment = fragment;
            }
        }

        @Override
        public final void a() {
            // Does nothing when no transaction is held. Otherwise it uses the held transaction and
            // then drops it, so the next a(container, position) opens a fresh one.
            if (this.transaction != null) {
                this.transaction.c();
                this.transaction = null;
                this.fragmentManager.b();
            }
        }

        @Override
        public final boolean a(final View view, final Object object) {
            // A null object never matches. A fragment matches only once its root view exists and
            // is that exact view.
            return object != null && ((Fragment)object).getView() == view;
        }

        // -2 makes the pager recreate every page when the data changes
        @Override
        public final int b(final Object object) {
            return -2;
        }

        @Override
        public final int resolveIndex(final int position) {
            if (SelfStockMoneyParentFragment.this.fragments != null) {
                final BaseFragment[] fragments = SelfStockMoneyParentFragment.this.fragments;
            }
            return 0;
        }

        private String makeFragmentTag(final int containerId, final long id, final int readMode) {
            // Example: container id 5, position 2 and menuType 1004 give
            // "android:zijin:switcher:5:2:1004".
            return "android:zijin:switcher:" + containerId + ":" + id + ":" + readMode;
        }
    }
}
