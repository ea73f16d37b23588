/*
 * Shows a tabbed news screen whose tab list comes from the news menu config held by MenuManager,
 * with one child fragment per tab in a view pager filled by the inner adapter. Selecting a tab
 * reports its count id, clears its red point, and for link tabs (navigation type 4 or 5) may open
 * a browser or outside viewer and then snap back to the tab kept in currentIndex. When the config
 * is missing, a retry tip reloads it, refreshes the adapter and indicator, and then calls
 * restoreTabState. Request start and stop, theme changes and red-point events are passed on to the
 * current page, the header and the tab indicator.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.AppPreferences;
import com.android.dazhihui.AppSettings;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.notification.ObserverRegistry;
import com.android.dazhihui.ui.model.stock.MenuManager;
import com.android.dazhihui.ui.model.stock.NewsListJson;
import com.android.dazhihui.ui.model.stock.NewsTitleVo.NewsTitleItem;
import com.android.dazhihui.ui.model.stock.RedPointVo;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.BrowserFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhMainHeader;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.NewsTabPageIndicator;
import com.android.dazhihui.ui.widget.PageLoadTip;
import com.android.dazhihui.ui.widget.TabTextView;
import com.android.dazhihui.ui.widget.adv.RedPointManager;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.List;

/**
 * Registered with ObserverRegistry while its view exists, so it receives onResultReceived requests
 * to switch tabs and onRedPointChanged events.
 */
public class NewsListRight extends BaseFragment implements ObserverRegistry.PageSelectListener {
    private DzhMainHeader header;
    private PageLoadTip loadTip;
    /**
     * Set from MenuManager in onCreate and again on retry; newsTitles is read from its config.
     */
    private NewsListJson newsJson;
    NewsTabPageIndicator tabIndicator;
    /**
     * One entry per tab, where list index equals pager position; stays null until a config with at
     * least one title is found, and the adapter reports zero pages while it is null.
     */
    List<NewsTitleItem> newsTitles;
    MyViewPager viewPager;
    private View rootView;
    /**
     * Last tab that stayed selected. Link tabs that open outside the pager do not update it, so
     * the delayed reset returns here; onResultReceived may store a value before the view exists,
     * and restoreTabState then applies it.
     */
    private int currentIndex = 0;
    /**
     * Installed on the tab indicator in onCreateView, so it receives the pager's page changes
     * through the indicator.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public final void onPageSelected(int position) {
            // Guards against a missing or short list; a position at or past the end does nothing
            // and leaves currentIndex unchanged.
            if (NewsListRight.this.newsTitles != null
                    && NewsListRight.this.newsTitles.size() != 0
                    && NewsListRight.this.newsTitles.size() > position) {
                int countId = NewsListRight.this.newsTitles.get(position)
                        .getCountid();
                // Every valid selection, including link tabs that bounce back, reports the tab's
                // count id with an empty first argument.
                Functions.statisticsCount("", countId);
                if (position == 0) {
                    DzhApplication.getInstance();
                } else if (position == 1) {
                    DzhApplication.getInstance();
                } else if (position == 2) {
                    DzhApplication.getInstance();
                } else if (position == 3) {
                    DzhApplication.getInstance();
                } else if (position == 4) {
                    DzhApplication.getInstance();
                }

                // Red points are keyed by the tab's count id as a string, so count id 120 is
                // looked up as "120".
                NewsTitleItem tempTitleItem = NewsListRight.this.newsTitles
                        .get(position);
                String countid = String.valueOf(tempTitleItem.getCountid());
                // A pending red point is cleared on visit: its getVs value is saved in the
                // "DzhPublicRedPoint" preferences under the count id, the entry is removed from
                // the shared map, and all tab markers are redrawn.
                if (RedPointManager.redPointMap.containsKey(countid)) {
                    RedPointVo pointVo = RedPointManager.redPointMap.get(countid);
                    if (pointVo != null) {
                        AppPreferences.getInstance();
                        AppPreferences.saveValue("DzhPublicRedPoint", countid,
                                pointVo.getVs());
                    }
                    RedPointManager.redPointMap.remove(countid);
                    updateRedPoints(newsTitles);
                }
                int type = tempTitleItem.getNavigationtype();
                // Link tabs open a browser and then jump back to the previous tab
                if (type == 4 || type == 5) {
                    // parseUrl yields a request mode in slot 0 and the address in slot 1. Mode "0"
                    // opens BrowserActivity, mode "1" sends a view intent; any other mode falls
                    // through to record currentIndex so the BrowserFragment built for this tab in
                    // instantiateItem stays on screen.
                    String[] s = StockNavigator.parseUrl(tempTitleItem.getLinkurl(),
                            "");
                    String url = s[1];
                    String req = s[0];
                    if (type == 5) {
                        // Type 5 tabs get the self-selected stock list appended to their address
                        // by SelfSelectedStockManager.
                        url = SelfSelectedStockManager.getInstance()
                                .appendSpecialBrowseStockVector(url);
                    } else if (type == 4
                            && tempTitleItem.getNavigationname().equals("新股")) {
                        if (url.contains("?")) {
                            url = url + "&kjsg=1";
                        } else {
                            url = url + "?kjsg=1";
                        }
                    }

                    if (req.equals("0")) {
                        Intent intent = new Intent(NewsListRight.this
                                .getActivity(), BrowserActivity.class);
                        Bundle data = new Bundle();
                        data.putString("nexturl", url);
                        data.putInt("BROWSER_COUNT_ID", countId);
                        intent.putExtras(data);
                        NewsListRight.this.startActivity(intent);
                        // After 500 ms the indicator is set back to currentIndex, which has not
                        // yet been updated to this position, so the pager returns to the tab shown
                        // before the link.
                        NewsListRight.this.tabIndicator
                                .postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        NewsListRight.this.tabIndicator
                                                .setCurrentItem(NewsListRight.this.currentIndex);
                                    }
                                }, 500L);
                        // Returning here skips the currentIndex update below, which is what lets
                        // the delayed reset find the previous tab.
                        return;
                    }

                    if (req.equals("1")) {
                        Intent it = new Intent();
                        it.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        it.setData(content_url);
                        NewsListRight.this.startActivity(it);
                        NewsListRight.this.tabIndicator
                                .postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        NewsListRight.this.tabIndicator
                                                .setCurrentItem(NewsListRight.this.currentIndex);
                                    }
                                }, 500L);
                        return;
                    }
                }

                // Only tabs shown inside the pager are remembered as the current tab.
                NewsListRight.this.currentIndex = position;
            }
        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Builds one fragment per tab in the child fragment manager, tagged by position, and batches
     * adds in one transaction that is opened on demand and committed in finishUpdate.
     */
    public final class NewsPagerAdapter extends PagerAdapter {
        /**
         * Opened on demand by instantiateItem or destroyItem, then committed and cleared in
         * finishUpdate.
         */
        private FragmentTransaction curTransaction = null;
        private FragmentManager fragmentManager;
        /**
         * The primary page as last set by setPrimaryItem; read by the reselect listener,
         * startRequests, stopRequests and setActivityCallback.
         */
        Fragment currentFragment = null;

        public NewsPagerAdapter(FragmentManager fm) {
            this.fragmentManager = fm;
        }

        @Override
        public final int getCount() {
            // Zero pages while the config is missing, so the pager stays empty behind the retry
            // tip.
            if (NewsListRight.this.newsTitles == null) {
                return 0;
            }
            return NewsListRight.this.newsTitles.size();
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // A page matches a view only when that view is the fragment's own root view.
            return ((Fragment) object).getView() == view;
        }

        // Pages are never removed; only a transaction is opened
        @Override
        public final void destroyItem(ViewGroup container, int position,
                Object object) {
            if (this.curTransaction == null) {
                this.curTransaction = this.fragmentManager.beginTransaction();
            }
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // The indicator shows each tab's navigation name as its title.
            return NewsListRight.this.newsTitles.get(position)
                    .getNavigationname();
        }

        @Override
        public final void startUpdate(ViewGroup container) {
        }

        @Override
        public final void finishUpdate(ViewGroup container) {
            // Commits with state loss allowed, then runs pending transactions at once so the
            // fragments added in instantiateItem have their views when the pager matches them in
            // isViewFromObject.
            if (this.curTransaction != null) {
                this.curTransaction.commitAllowingStateLoss();
                this.curTransaction = null;
                this.fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            if (this.curTransaction == null) {
                this.curTransaction = this.fragmentManager.beginTransaction();
            }
            // The tag depends only on position, so an already attached fragment at that position,
            // for example one restored with the fragment manager's state, is reused instead of
            // built again.
            String tabName = "dzh:zhixun:" + position;
            Fragment fragment = this.fragmentManager.findFragmentByTag(tabName);
            if (fragment == null) {
                NewsTitleItem titleItem = NewsListRight.this.newsTitles
                        .get(position);
                int type = titleItem.getNavigationtype();
                // Type 8 and type 9 both map to NewsPersonalizedFragment with mode 1 and 2; types
                // 4 and 5 are link tabs; every other type becomes a NewsListFragment that is
                // passed the type itself.
                if (type == 8) {
                    fragment = NewsPersonalizedFragment.newInstance(titleItem
                            .getNavigationname(), 1);
                } else {
                    if (type == 9) {
                        fragment = NewsPersonalizedFragment.newInstance(
                                titleItem.getNavigationname(), 2);
                    } else if (type != 4 && type != 5) {
                        NewsListFragment fragment_ = NewsListFragment.newInstance(type,
                                titleItem.getLinkurl(), titleItem
                                        .getNavigationname(), true, true);
                        fragment = fragment_;
                        fragment_.pageIndex = position;
                        // Fixed statistics ids by position: 0 gets 120, 1 gets 131, 2 gets 132, 3
                        // gets 133, and every later tab gets 0.
                        if (position == 0) {
                            fragment_.statisticsId = 120;
                        } else if (position == 1) {
                            fragment_.statisticsId = 131;
                        } else if (position == 2) {
                            fragment_.statisticsId = 132;
                        } else if (position == 3) {
                            fragment_.statisticsId = 133;
                        } else {
                            fragment_.statisticsId = 0;
                        }
                    } else {
                        // Same address building as the page listener: slot 0 is the request mode,
                        // slot 1 the address, with the same type 5 and named-tab additions.
                        String[] s = StockNavigator.parseUrl(titleItem.getLinkurl(),
                                "");
                        String url = s[1];
                        String req = s[0];

                        if (type == 5) {
                            url = SelfSelectedStockManager.getInstance()
                                    .appendSpecialBrowseStockVector(url);
                        } else if (type == 4
                                && titleItem.getNavigationname()
                                        .equals("新股")) {
                            if (url.contains("?")) {
                                url = url + "&kjsg=1";
                            } else {
                                url = url + "?kjsg=1";
                            }
                        }
                        // Tabs opened outside the pager get an empty placeholder page
                        fragment = new Fragment();
                        // Only modes other than "0" and "1" embed a BrowserFragment, built without
                        // a title bar and with the tab's count id; the two outside modes keep the
                        // empty placeholder because the page listener opens them elsewhere.
                        if (!req.equals("0") && !req.equals("1")) {
                            Bundle data = new Bundle();
                            data.putString("nexturl", url);
                            data.putString("names", titleItem
                                    .getNavigationname());
                            data.putInt("api_type", 0);
                            data.putBoolean("ISSHOWTITLE", false);
                            data.putInt("BROWSER_COUNT_ID", titleItem
                                    .getCountid());
                            BrowserFragment fragment_ = BrowserFragment
                                    .createInstance(data);
                            fragment = fragment_;
                            if (type == 5) {
                                // Marks the embedded page for type 5 tabs, whose address carries
                                // the self-selected stock list.
                                fragment_.isSelfStockPage = true;
                            }
                        }
                    }
                }

                // New pages start hidden; setPrimaryItem turns menu and user-visible hint on only
                // for the page in front.
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
                // Added into the pager's container by id and tag; the add only takes effect when
                // finishUpdate commits.
                this.curTransaction.add(container.getId(), fragment, tabName);
            }
            return fragment;
        }

        @Override
        public final void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Flags change only when the primary page actually changes: the old page is hidden
            // first, then the new one shown and remembered.
            Fragment fragment = (Fragment) object;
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
    }

    /**
     * Tab switch request: -1 is ignored and an id at or past the list size falls back to 0, so
     * with 5 tabs an id of 6 selects tab 0. When the target is already the current item, its count
     * is reported here. Before the view exists the id is only stored in currentIndex, without
     * these checks.
     */
    @Override
    public final void onResultReceived(int screenId, int result) {
        if (this.viewPager != null) {
            if (screenId == -1) {
                return;
            }
            if (this.newsTitles != null && screenId >= this.newsTitles.size()) {
                screenId = 0;
            }

            // Any exception from the list or the indicator is printed and swallowed, leaving the
            // current tab unchanged.
            try {
                if ((screenId == this.viewPager.getCurrentItem())
                        && (this.newsTitles != null)
                        && (this.newsTitles.size() != 0)) {
                    NewsTitleItem NewsTitleItem = this.newsTitles
                            .get(screenId);
                    Functions.statisticsCount("", NewsTitleItem.getCountid());
                }
                this.tabIndicator.setCurrentItem(screenId);
                return;
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                return;
            }
        }
        this.currentIndex = screenId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Titles are taken only when the list is non-empty; an empty list leaves newsTitles null,
        // which brings up the retry tip in onCreateView.
        this.newsJson = MenuManager.getInstance().getNewsJson();
        if ((this.newsJson != null)
                && (this.newsJson.config.getNewsTitleList().size() > 0))
            this.newsTitles = this.newsJson.config.getNewsTitleList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates through a clone themed with ZhiXunPageIndicator, so the views in this layout
        // pick up that style.
        LayoutInflater layoutInflater = inflater
                .cloneInContext(new ContextThemeWrapper(getActivity(),
                        R.style.ZhiXunPageIndicator));
        this.rootView = layoutInflater.inflate(R.layout.layout_news_list,
                container, false);
        this.loadTip = ((PageLoadTip) this.rootView
                .findViewById(R.id.pageLoadTip));
        this.header = ((DzhMainHeader) this.rootView
                .findViewById(R.id.dzhMainHeader));
        this.header.init(getActivity(), 3, null);
        // The header is registered with AppContext here and again in each startRequests.
        AppContext.getInstance().register((AppContext.Listener) this.header);

        this.tabIndicator = ((NewsTabPageIndicator) this.rootView
                .findViewById(R.id.newsTabPageIndicator));
        this.tabIndicator.setTabDisplayNumber(5);
        this.viewPager = ((MyViewPager) this.rootView
                .findViewById(R.id.browser_pager));
        NewsPagerAdapter adapter = new NewsPagerAdapter(
                getChildFragmentManager());
        this.viewPager.setAdapter(adapter);
        // Binding the indicator to the pager makes the indicator the source of page change and
        // reselect callbacks set below.
        this.tabIndicator.setViewPager(this.viewPager);
        this.tabIndicator.setDrawForegroudBitmap(false);
        this.tabIndicator.setTransparent(true);
        this.tabIndicator.setChangeSelectedTextSize(true);
        // Tab text sizes: selected and normal
        this.tabIndicator.selectedTextSize = 16;
        this.tabIndicator.textSize = 15;
        this.tabIndicator.postInvalidate();

        this.tabIndicator.setOnPageChangeListener(this.pageListener);
        // Reselecting the visible tab only flags the current page for refresh; placeholder pages
        // and other fragment types are left alone.
        this.tabIndicator.setOnTabReselectedListener(new NewsTabPageIndicator.TabSelectListener() {
            @Override
            public final void onTabReselected() {
                NewsPagerAdapter adapter = (NewsPagerAdapter) NewsListRight.this.viewPager
                        .getAdapter();
                Fragment fragment = adapter.currentFragment;
                if (fragment != null) {
                    if ((fragment instanceof NewsListFragment))
                        ((NewsListFragment) fragment).pendingRefresh = true;
                    else if ((fragment instanceof BrowserFragment))
                        ((BrowserFragment) fragment).pendingRefresh = true;
                    else if ((fragment instanceof NewsPersonalizedFragment))
                        ((NewsPersonalizedFragment) fragment).pendingRefresh = true;
                }
            }
        });
        // With no titles, the indicator is made invisible while keeping its space, and the load
        // tip offers a retry.
        if (this.newsTitles == null) {
            this.tabIndicator.setVisibility(View.INVISIBLE);
            this.loadTip.showRetry("数据读取失败,点击重试!", new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The load listener is registered before anything else, so a config that
                    // arrives later through the menu load is applied by this Runnable in the same
                    // way as the immediate path below.
                    MenuManager.getInstance().setMenuLoadListener(
                            new Runnable() {
                                @Override
                                public final void run() {
                                    // The callback may find the config still missing. In that
                                    // case the retry tip stays and nothing is refreshed.
                                    try {
                                        NewsListRight.this.newsJson = MenuManager
                                                .getInstance().getNewsJson();
                                        NewsListRight.this.newsTitles = NewsListRight.this.newsJson.config
                                                .getNewsTitleList(); // 获取新的
                                    } catch (Exception e) {
                                        return;
                                    }
                                    NewsListRight.this.viewPager.getAdapter()
                                            .notifyDataSetChanged();
                                    NewsListRight.this.tabIndicator.notifyDataSetChanged();
                                    NewsListRight.this.tabIndicator
                                            .setVisibility(View.VISIBLE);
                                    NewsListRight.this.loadTip
                                            .setVisibility(View.GONE);
                                    NewsListRight.this.restoreTabState();
                                }
                            });

                    NewsListRight.this.newsJson = MenuManager.getInstance()
                            .getNewsJson();
                    // If the config is already in memory it is applied at once and the return
                    // skips the menu load request.
                    if ((NewsListRight.this.newsJson != null)
                            && (NewsListRight.this.newsJson.config
                                    .getNewsTitleList().size() > 0)) {
                        NewsListRight.this.newsTitles = NewsListRight.this.newsJson.config
                                .getNewsTitleList(); // 获取新的
                        NewsListRight.this.viewPager.getAdapter().notifyDataSetChanged();
                        NewsListRight.this.tabIndicator.notifyDataSetChanged();
                        NewsListRight.this.tabIndicator
                                .setVisibility(View.VISIBLE);
                        NewsListRight.this.loadTip.setVisibility(View.GONE);
                        NewsListRight.this.restoreTabState();
                        return;
                    }
                    // Otherwise the news menu config is requested with the hosting activity, which
                    // is cast to BaseActivity.
                    MenuManager.getInstance().loadNewsMenuConfig(
                            (BaseActivity) NewsListRight.this.getActivity());
                }
            });
        } else {
            // Titles are already known, so the tab state is restored at once.
            restoreTabState();
        }
        return this.rootView;
    }

    /**
     * Applies the tab start state after the titles are known: a valid "fragment_index" argument
     * sets currentIndex, the indicator is moved there, the shown tab's count is reported, red
     * points are redrawn and the theme is reapplied.
     */
    private void restoreTabState() {
        Bundle bundle = getArgs();
        int newIndex = -1;
        if (bundle != null) {
            newIndex = bundle.getInt("fragment_index", -1);
        }

        // Only indexes from 0 to size minus 1 are taken: with 6 titles an index of 4 sets
        // currentIndex to 4, while 6 or the default -1 leave it unchanged.
        if ((this.newsTitles != null) && (newIndex >= 0)
                && (newIndex < this.newsTitles.size())) {
            this.currentIndex = newIndex;
        }
        if (this.currentIndex != this.viewPager.getCurrentItem()) {
            this.tabIndicator.setCurrentItem(this.currentIndex);
        }

        // Reads the pager's current item after the move above, so the count reported is that of
        // the tab actually shown.
        if ((this.newsTitles != null) && (this.newsTitles.size() != 0)) {
            NewsTitleItem NewsTitleItem = this.newsTitles
                    .get(this.viewPager.getCurrentItem());
            Functions.statisticsCount("", NewsTitleItem.getCountid());
        }
        updateRedPoints(this.newsTitles);
        setActivityCallback(this.activityCallback);
    }

    /**
     * Passes the start on to the current page only if it is a BaseFragment and reports that tab's
     * count; the header is refreshed and registered with AppContext again.
     */
    @Override
    public final void startRequests() {
        if (this.viewPager == null) {
            return;
        }
        NewsPagerAdapter adapter = (NewsPagerAdapter) this.viewPager
                .getAdapter();
        Fragment fragment = adapter.currentFragment;
        if ((fragment != null) && ((fragment instanceof BaseFragment))) {
            ((BaseFragment) fragment).startRequests();

            if (this.viewPager.getCurrentItem() >= 0) {
                if ((this.newsTitles != null)
                        && (this.newsTitles.size() != 0)) {
                    NewsTitleItem NewsTitleItem = this.newsTitles
                            .get(this.viewPager.getCurrentItem());
                    Functions.statisticsCount("", NewsTitleItem.getCountid());
                }
            }
        }
        super.startRequests();
        if (this.header != null) {
            this.header.refresh();
            AppContext.getInstance().register((AppContext.Listener) this.header);
        }
    }

    /**
     * Mirrors startRequests: the current page and the header stop, then the base class stops;
     * nothing happens before the view exists.
     */
    @Override
    public final void stopRequests() {
        if (this.viewPager == null) {
            return;
        }
        NewsPagerAdapter adapter = (NewsPagerAdapter) this.viewPager
                .getAdapter();
        Fragment fragment = adapter.currentFragment;
        if ((fragment != null) && ((fragment instanceof BaseFragment)))
            ((BaseFragment) fragment).stopRequests();
        if (this.header != null) {
            this.header.stopRefresh();
        }
        super.stopRequests();
    }

    /**
     * Reapplies the theme; the indicator is restyled only when its lookFace differs from the one
     * in AppSettings, so repeated calls with the same theme leave it untouched.
     */
    @Override
    public final void setActivityCallback(LookFace lookFace) {
        super.setActivityCallback(lookFace);
        if (this.header != null) {
            this.header.refresh();
        }
        if (this.tabIndicator != null) {
            NewsTabPageIndicator indicator = this.tabIndicator;
            if (indicator.lookFace != AppSettings.getInstance().lookFace) {
                indicator.lookFace = AppSettings.getInstance().lookFace;
                // The drawable branch and the colour branch both recolour every TabTextView with
                // the theme's colour list and clear the cached foreground so the next draw
                // rebuilds it.
                if (indicator.useDrawableBackground) {
                    if (indicator.lookFace == LookFace.BLACK) {
                        indicator.setBackgroundResource(R.drawable.top_menu_bg);
                        if (indicator.tabLayout != null) {
                            for (int i = 0; i < indicator.tabLayout.getChildCount(); i++) {
                                ((TabTextView) indicator.tabLayout.getChildAt(i))
                                        .setTextColor(indicator.getResources()
                                                .getColorStateList(R.color.zixun_text_color));
                            }
                        }
                        indicator.cachedForeground = null;
                        indicator.invalidate();
                    } else if (indicator.lookFace == LookFace.WHITE) {
                        indicator.setBackgroundResource(R.drawable.top_menu_white_bg);
                        if (indicator.tabLayout != null) {
                            for (int i = 0; i < indicator.tabLayout.getChildCount(); i++) {
                                ((TabTextView) indicator.tabLayout.getChildAt(i))
                                        .setTextColor(indicator.getResources()
                                                .getColorStateList(R.color.zixun_text_white_color));
                            }
                        }
                        indicator.cachedForeground = null;
                        indicator.invalidate();
                    }
                } else if (indicator.lookFace == LookFace.BLACK) {
                    // Solid background colours are given as packed ARGB ints, one per theme.
                    indicator.setBackgroundColor(-15724268);
                    if (indicator.tabLayout != null) {
                        for (int i = 0; i < indicator.tabLayout.getChildCount(); i++) {
                            ((TabTextView) indicator.tabLayout.getChildAt(i))
                                    .setTextColor(indicator.getResources()
                                            .getColorStateList(R.color.zixun_text_color));
                        }
                    }
                    indicator.cachedForeground = null;
                    indicator.invalidate();
                } else if (indicator.lookFace == LookFace.WHITE) {
                    indicator.setBackgroundColor(-15714916);
                    if (indicator.tabLayout != null) {
                        for (int i = 0; i < indicator.tabLayout.getChildCount(); i++) {
                            ((TabTextView) indicator.tabLayout.getChildAt(i))
                                    .setTextColor(indicator.getResources()
                                            .getColorStateList(R.color.zixun_text_white_color));
                        }
                    }
                    indicator.cachedForeground = null;
                    indicator.invalidate();
                }
                // A transparent indicator, set so in onCreateView, ends with a transparent
                // background whatever colour was set above.
                if (indicator.transparent) {
                    indicator.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
        // A visible advert page in front has its advert marked as not shown after the theme
        // change.
        if ((this.viewPager != null)
                && (this.viewPager.getAdapter() != null)
                && ((this.viewPager.getAdapter() instanceof NewsPagerAdapter))) {
            Fragment fragment = ((NewsPagerAdapter) this.viewPager
                    .getAdapter()).currentFragment;
            if ((fragment != null)
                    && ((fragment instanceof AdvertBaseFragment))
                    && (fragment.isVisible()))
                ((AdvertBaseFragment) fragment).setAdvertShown(false);
        }
    }

    /**
     * Sets each tab's marker to 1 when its count id string is a key in the shared red point map
     * and 0 otherwise, then notifies RedPointManager listeners with 10003. A null header means the
     * view is not built yet, so nothing is drawn.
     */
    public final void updateRedPoints(List<NewsTitleItem> titles) {
        if ((this.header == null) || (titles == null)) {
            return;
        }

        for (int i = 0; i < titles.size(); i++) {
            String countid = String.valueOf(titles.get(i).getCountid());
            if (RedPointManager.redPointMap.containsKey(countid)) {
                this.tabIndicator.setRedPoint(i, 1);
            } else {
                this.tabIndicator.setRedPoint(i, 0);
            }
        }

        RedPointManager.getInstance().notifyListeners(10003);
    }

    /**
     * Registration happens once the activity exists and is undone in onDestroyView, so callbacks
     * arrive only while the view and indicator exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ObserverRegistry.register(this);
    }

    @Override
    public void onDestroyView() {
        ObserverRegistry.unregister(this);
        super.onDestroyView();
    }

    /**
     * Only RED_POINT_UPDATE_TYPE events redraw the markers; other types are ignored.
     */
    @Override
    public final void onRedPointChanged(String key, int type) {
        if (type == RedPointManager.RED_POINT_UPDATE_TYPE)
            updateRedPoints(this.newsTitles);
    }
}
