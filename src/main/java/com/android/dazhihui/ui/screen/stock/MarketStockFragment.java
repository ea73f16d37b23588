/*
 * Hosts the market screen's row of tabs and, using a retained child fragment manager, switches
 * between market pages inside a pager. On first creation it shows built-in tabs and requests a
 * menu from the server; the reply, or a failure, rebuilds the tabs through loadMenu. loadMenu is
 * the one place that replaces the titles and fragments arrays, which the pager adapter reads
 * directly. Theme, screen-mode, refresh and request start/stop calls are passed on to the current
 * child page, and page codes received through onPageChanged can jump to the index page or to one
 * of the plate-type tabs.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.AppSettings;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.cache.AppFileCache;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketMenuVo;
import com.android.dazhihui.ui.model.stock.MarketMenuVo.MenuItem;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.BrowserFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenMode;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketChuangYeBanFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketGlobalFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHKFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHSFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHSPlateFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketIndexFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketKCFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketListScreenFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketMoreFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketPlateFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketUSFragment;
import com.android.dazhihui.ui.widget.IndexResolver;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.TabPageIndicatorNew;
import com.android.dazhihui.ui.widget.TabTextView;
import com.android.dazhihui.ui.widget.adv.RedPointManager;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Receives lifecycle, theme and network callbacks and routes most of them to the child page
 * currently shown in the pager. As a NetworkManager refresh listener it is registered only between
 * onResume and onPause.
 */
public class MarketStockFragment extends BaseFragment implements NetworkManager.RefreshListener {
    /**
     * Argument key that, when true, makes the screen use only the built-in tabs and never request
     * the server menu.
     */
    private static final String BUNDLE_KEY_MARKET_IGNORE_SERVER = "BUNDLE_KEY_MARKET_IGNORE_SERVER";
    private FragmentManager childFragmentManager;
    /**
     * Tab that loadMenu switches to after a rebuild. It is taken from the server menu, or set by
     * openIndexPage and selectPlateTab when they select a tab.
     */
    private int defaultIndex = 0;
    /**
     * One page per tab, in the same order as titles. It is null until the first loadMenu, and
     * every rebuild replaces it with a new array.
     */
    private BaseFragment[] fragments;
    /**
     * Fires once, 5.5 seconds after onActivityCreated, and asks MarketManager to send the market
     * type.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            MarketManager.get().sendMarketType();
        }
    };
    /**
     * Read from the arguments in onCreate. When true, onActivityCreated skips the menu request and
     * loadMenu always builds the built-in tabs.
     */
    private boolean ignoreServerMenu = false;
    private List<MenuItem> menuItems;
    private MarketMenuVo menuVo;
    private MarketPagerAdapter pagerAdapter;
    /**
     * A pending request from the arguments or onPageChanged to select a plate-type tab. It is
     * cleared once a matching tab is selected, so an unmatched request is retried on the next
     * rebuild.
     */
    private boolean plateOrHsFlag;
    /**
     * Plate type passed to selectPlateTab, from 0 to 4, where -1 means none.
     */
    private int plateOrHsType = -1;
    /**
     * Handle of the menu request. The network callbacks compare against it by identity so that
     * other requests on this fragment are ignored.
     */
    private ParamRequest reqmenu;
    private int selectedIndex = 0;
    private TabPageIndicatorNew tabIndicator;
    /**
     * Placeholder titles only; loadMenu replaces the array before the adapter is first asked for
     * pages.
     */
    private String[] titles = new String[]{"自选", "板块", "沪深", "股指", "全球", "其他"};
    private View view;
    private MyViewPager viewPager;

    /**
     * Serves the fragments array to the pager. Pages are hidden rather than destroyed so that
     * their state survives paging away from them.
     */
    private final class MarketPagerAdapter extends FragmentPagerAdapter implements IndexResolver {
        FragmentManager fm;

        /**
         * Keeps its own reference to the manager so destroyItem, instantiateItem and loadMenu can
         * run hide, show and remove transactions on it.
         */
        public MarketPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the prebuilt fragment instead of creating one; the base adapter calls this
            // only when no fragment with this position's tag is already attached.
            return MarketStockFragment.this.fragments[i];
        }

        @Override
        public int getCount() {
            if (MarketStockFragment.this.fragments == null) {
                return 0;
            }
            return MarketStockFragment.this.fragments.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE. It makes the pager drop and re-create every page
            // on notifyDataSetChanged, which is needed because loadMenu swaps in a whole new
            // fragments array.
            return -2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only null objects, a missing manager and OptionalStockHomeFragment go through the
            // base class's detach. Every other page is just hidden, and instantiateItem shows it
            // again when the pager returns to it.
            if (this.fm == null || object == null || (object instanceof OptionalStockHomeFragment)) {
                super.destroyItem(container, position, object);
            } else {
                this.fm.beginTransaction().hide((Fragment) object).commit();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base adapter looks up an existing fragment by its position-based tag before it
            // calls getItem, so a hidden page comes back here as the same instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragment.getTag();
            // The page is shown again only when it was hidden by destroyItem;
            // OptionalStockHomeFragment is never hidden, so it is returned unchanged.
            if (fragment == null || this.fm == null || !fragment.isHidden() || (fragment instanceof OptionalStockHomeFragment)) {
                return fragment;
            }
            this.fm.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return MarketStockFragment.this.titles[position];
        }

        @Override
        public int resolveIndex(int position) {
            // Gives an icon only for the last tab, and only when that tab is not titled "指数". For
            // example, the built-in titles end in "指数", so they resolve to 0 and no icon is drawn.
            if (MarketStockFragment.this.fragments == null || position != MarketStockFragment.this.fragments.length - 1) {
                return 0;
            }
            if (MarketStockFragment.this.titles == null || !"指数".equals(MarketStockFragment.this.titles[position])) {
                return R.drawable.market_more;
            }
            return 0;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fields survive configuration changes, which is why the menu is built only when fragments
        // is still null.
        setRetainInstance(true);
        this.childFragmentManager = getChildFragmentManager();
        this.pagerAdapter = new MarketPagerAdapter(this.childFragmentManager);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabIndicator.setViewPagerScrollSmooth(false);
        this.tabIndicator.setViewPager(this.viewPager);
        // A retained instance already has its tabs, so re-creating the view just reattaches the
        // adapter.
        if (this.fragments == null) {
            if (this.ignoreServerMenu) {
                loadMenu(true, false);
            } else {
                // The cached menu is stored but not yet used, because loadMenu(true, true) below
                // forces the built-in tabs. The cache is only used if the request fails and
                // loadMenu(false, false) then finds a valid menu in it.
                MarketMenuVo marketMenuVo = AppFileCache.getInstance(DzhApplication.getInstance()).loadObject("MarketMenu", null, new TypeToken<MarketMenuVo>() {
                });
                AppState.getInstance().marketMenuVo = marketMenuVo;
                this.menuVo = marketMenuVo;
                this.reqmenu = new ParamRequest();
                this.reqmenu.path = AppConfig.getMarketMenuUrl();
                registRequestListener(this.reqmenu);
                sendRequest(this.reqmenu);
                // The built-in tabs appear at once, while the request is still in flight; the
                // response or the failure rebuilds them.
                loadMenu(true, true);
            }
        }
        this.handler.sendEmptyMessageDelayed(0, 5500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a theme wrapper so the tab indicator in the layout picks up the
        // MarketPageIndicator style.
        this.view = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MarketPageIndicator)).inflate(R.layout.market_stock_layout, container, false);
        this.viewPager = (MyViewPager) this.view.findViewById(R.id.market_pager);
        this.tabIndicator = (TabPageIndicatorNew) this.view.findViewById(R.id.market_tab);
        // At most five tabs are shown at once in the indicator's tab strip; the others are reached
        // by scrolling the strip.
        this.tabIndicator.setTabDisplayNumber(5);
        return this.view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults keep the server menu on and leave no plate tab pending.
            this.ignoreServerMenu = bundle.getBoolean(BUNDLE_KEY_MARKET_IGNORE_SERVER, false);
            this.plateOrHsFlag = bundle.getBoolean("plateOrHS", false);
            this.plateOrHsType = bundle.getInt("plateOrHSType", -1);
        }
    }

    @Override
    public final void setActivityCallback(LookFace callback) {
        super.setActivityCallback(callback);
        if (callback != null && getActivity() != null) {
            TabPageIndicatorNew indicator = this.tabIndicator;
            // The indicator is restyled only when its stored theme differs from the app setting.
            // Clearing cachedBitmap makes it redraw with the new colours.
            if (indicator.theme != AppSettings.getInstance().lookFace) {
                indicator.theme = AppSettings.getInstance().lookFace;
                int i = 0;
                if (indicator.theme == LookFace.BLACK) {
                    indicator.setBackgroundColor(-14802908);
                    if (indicator.tabStrip != null) {
                        for (; i < indicator.tabStrip.getChildCount(); i++) {
                            ((TabTextView) indicator.tabStrip.getChildAt(i)).setTextColor(indicator.getResources().getColorStateList(R.color.market_tab_text_black_color));
                        }
                    }
                    indicator.cachedBitmap = null;
                    indicator.invalidate();
                } else if (indicator.theme == LookFace.WHITE) {
                    indicator.setBackgroundColor(Color.WHITE);
                    if (indicator.tabStrip != null) {
                        for (; i < indicator.tabStrip.getChildCount(); i++) {
                            ((TabTextView) indicator.tabStrip.getChildAt(i)).setTextColor(indicator.getResources().getColorStateList(R.color.market_tab_text_color));
                        }
                    }
                    indicator.cachedBitmap = null;
                    indicator.invalidate();
                }
            }
            // Themes other than BLACK and WHITE leave activityCallback and the background
            // unchanged.
            switch (callback) {
                case BLACK:
                    this.activityCallback = LookFace.BLACK;
                    if (this.view != null) {
                        this.view.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_bg));
                        break;
                    }
                    break;
                case WHITE:
                    this.activityCallback = LookFace.WHITE;
                    if (this.view != null) {
                        this.view.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_bg));
                        break;
                    }
                    break;
            }
            // Only the page currently shown, and only if it is added, gets the theme; other pages
            // are not updated here.
            if (this.viewPager != null && this.fragments != null) {
                int currentItem = this.viewPager.getCurrentItem();
                if (currentItem >= 0 && currentItem < this.fragments.length && this.fragments[currentItem].isAdded()) {
                    this.fragments[currentItem].setActivityCallback(callback);
                }
            }
        }
    }

    @Override
    public final void setScreenCallback(ScreenMode mode) {
        super.setScreenCallback(mode);
        if (this.viewPager != null && this.fragments != null) {
            int currentItem = this.viewPager.getCurrentItem();
            if (currentItem >= 0 && currentItem < this.fragments.length && this.fragments[currentItem].isAdded()) {
                this.fragments[currentItem].setScreenCallback(mode);
            }
        }
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception e) {
        super.netException(requestHandle, e);
        if (this.reqmenu == requestHandle) {
            loadMenu(false, false);
        }
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        // A timeout is handled the same way as a network exception.
        super.handleTimeout(requestHandle);
        if (this.reqmenu == requestHandle) {
            loadMenu(false, false);
        }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response data) {
        if (getActivity() == null) {
            return;
        }
        if (requestHandle == this.reqmenu) {
            // The raw bytes are decoded with the platform's default charset.
            String json = new String(((RawResponse) data).data);
            try {
                MarketMenuVo vo = new Gson().fromJson(json, MarketMenuVo.class);
                // A reply counts as good only when its header error is "0". Anything else rebuilds
                // from the existing menuVo, which here is the cached copy.
                if (vo == null || vo.header == null || !"0".equals(vo.header.error)) {
                    loadMenu(false, false);
                    return;
                }
                // The good menu is stamped with the current time, published in AppState, cached to
                // file and then used for the rebuild.
                vo.time = System.currentTimeMillis();
                AppState.getInstance().marketMenuVo = vo;
                AppFileCache.getInstance(DzhApplication.getInstance()).saveObject("MarketMenu", null, vo);
                this.menuVo = AppState.getInstance().marketMenuVo;
                loadMenu(false, false);
            } catch (Exception e) {
                Functions.logException();
                // The built-in tabs, so a failure inside the rebuild itself does not repeat.
                loadMenu(true, false);
            }
        }
    }

    /**
     * Rebuilds tabs and pages. isLoadingOldData forces the built-in tabs; isFirstTimeEntry
     * postpones any pending plate tab selection until a later rebuild.
     */
    private void loadMenu(boolean isLoadingOldData, boolean isFirstTimeEntry) {
        int i;
        // Menu loading is skipped while the child fragment manager has saved its state, or once
        // the activity is gone or finishing, because fragment transactions then cannot be
        // committed.
        if ((this.childFragmentManager == null || !this.childFragmentManager.isStateSaved()) && getActivity() != null && !getActivity().isFinishing()) {
            MarketPagerAdapter adapter;
            int index;
            // Old pages must be removed, with the removal run at once, before the new array is
            // used. Otherwise the adapter would find them by their position tags and reuse the old
            // fragments in place of the new ones.
            if (!(this.fragments == null || this.childFragmentManager == null || this.pagerAdapter == null)) {
                adapter = this.pagerAdapter;
                FragmentTransaction ft;
                if (this.fragments != null && adapter.fm != null) {
                    ft = adapter.fm.beginTransaction();
                    for (index = 0; index < this.fragments.length; index++) {
                        if (this.fragments[index] != null) {
                            ft.remove(this.fragments[index]);
                        }
                    }
                    ft.commit();
                    adapter.fm.executePendingTransactions();
                }
            }
            // The built-in four tabs are used for a missing or failed menu, a menu without
            // indexdb, a forced old-data load or an ignore-server argument.
            if (this.menuVo == null || this.menuVo.header == null || this.menuVo.data == null || !"0".equals(this.menuVo.header.error) || this.menuVo.data.indexdb == null || isLoadingOldData || this.ignoreServerMenu) {
                this.titles = new String[]{"综合", "沪深", "板块", "指数"};
                this.defaultIndex = 0;
                this.selectedIndex = this.defaultIndex;
                this.fragments = new BaseFragment[this.titles.length];
                // Built-in order: 综合, 沪深, 板块, 指数, with the first tab selected.
                this.fragments[0] = new MarketHSPlateFragment();
                this.fragments[1] = new MarketHSFragment();
                this.fragments[2] = new MarketPlateFragment();
                this.fragments[3] = new MarketIndexFragment();
            } else {
                // menuItems is the menu's own list, so the removal below also changes the object
                // held in menuVo and AppState.
                this.menuItems = this.menuVo.data.indexdb;
                // With flag 8623 the 新三板 tab is removed from the menu
                if (AppConfig.getFlag() == 8623) {
                    index = 0;
                    int xinSanBanIndex = -1;
                    // Stops at the first tab named 新三板, so only one such entry is removed.
                    while (index < this.menuItems.size()) {
                        if (this.menuItems.get(index).getName().equals("新三板")) {
                            xinSanBanIndex = index;
                            break;
                        }
                        index++;
                        xinSanBanIndex = -1;
                    }
                    if (xinSanBanIndex != -1) {
                        this.menuItems.remove(xinSanBanIndex);
                    }
                }
                // The default tab is the last item whose type is "1" and whose id is 1. For
                // example, items [A type "2", B type "1" id 1, C] give defaultIndex 1. With no
                // match, the previous defaultIndex is kept.
                int len = this.menuItems.size();
                this.titles = new String[len];
                for (index = 0; index < len; index++) {
                    this.titles[index] = this.menuItems.get(index).getName();
                    if ("1".equals(this.menuItems.get(index).getType()) && 1 == this.menuItems.get(index).getId()) {
                        this.defaultIndex = index;
                        this.selectedIndex = this.defaultIndex;
                    }
                }
                this.fragments = new BaseFragment[this.titles.length];
                // Each slot gets its page from MarketManager by market type; a null menu item gets
                // an empty list-screen page instead.
                for (index = 0; index < this.fragments.length; index++) {
                    if (this.fragments[index] == null) {
                        BaseFragment fragment = null;
                        if (this.menuItems == null || this.menuItems.size() <= 0 || index >= this.menuItems.size()) {
                            Functions.logException();
                            this.fragments[index] = MarketListScreenFragment.newInstance(null);
                        } else if (this.menuItems.get(index) != null) {
                            fragment = MarketManager.get().createFragmentByMarketType(this.menuItems.get(index));
                            this.fragments[index] = fragment;
                        } else {
                            Functions.logException();
                            this.fragments[index] = MarketListScreenFragment.newInstance(null);
                        }
                    }
                }
            }
            // The listeners are attached only after onActivityCreated has made the adapter. Each
            // rebuild replaces them, so they always read the current fields through the outer
            // instance.
            if (this.pagerAdapter != null) {
                this.tabIndicator.setOnTabReselectedListener(new TabPageIndicatorNew.OnTabReselectedListener() {
                });
                this.tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public final void onPageScrollStateChanged(int position) {
                    }

                    @Override
                    public final void onPageSelected(int item) {
                        MarketStockFragment.this.tabIndicator.setCurrentItem(item);
                        // For a menu item with flag "3", visiting its tab stores a record under vs
                        // + countid + name and hides the red point. The check at 484 uses the same
                        // key, so the point stays hidden on later rebuilds.
                        if (!(MarketStockFragment.this.menuVo == null || MarketStockFragment.this.menuItems == null || MarketStockFragment.this.menuVo.header == null || item >= MarketStockFragment.this.menuItems.size())) {
                            String flagKey = MarketStockFragment.this.menuVo.header.vs + MarketStockFragment.this.menuItems.get(item).getCountid() + MarketStockFragment.this.menuItems.get(item).getName();
                            if ("3".equals(MarketStockFragment.this.menuItems.get(item).getMenuflag())) {
                                RedPointManager.saveRecord(flagKey);
                                MarketStockFragment.this.tabIndicator.hideRedPoint(item);
                            }
                        }
                        int i;
                        // Pages with known classes send a statistics count. Any other page falls
                        // through to the menu-item handling below.
                        if (MarketStockFragment.this.fragments[item] instanceof MarketHSFragment) {
                            Functions.statisticsCount("", 1246);
                            DzhApplication.getInstance();
                        } else if (MarketStockFragment.this.fragments[item] instanceof MarketPlateFragment) {
                            Functions.statisticsCount("", 1384);
                            DzhApplication.getInstance();
                        } else if (MarketStockFragment.this.fragments[item] instanceof MarketMoreFragment) {
                            Functions.statisticsCount("", 1250);
                            DzhApplication.getInstance();
                        } else if (MarketStockFragment.this.fragments[item] instanceof MarketGlobalFragment) {
                            Functions.statisticsCount("", 1249);
                        } else if (MarketStockFragment.this.fragments[item] instanceof MarketIndexFragment) {
                            Functions.statisticsCount("", 20000);
                            DzhApplication.getInstance();
                        } else if (MarketStockFragment.this.fragments[item] instanceof MarketUSFragment) {
                            Functions.statisticsCount("", 1248);
                        } else if (MarketStockFragment.this.fragments[item] instanceof MarketHKFragment) {
                            Functions.statisticsCount("", 1247);
                            DzhApplication.getInstance();
                        } else if (MarketStockFragment.this.fragments[item] instanceof MarketHSPlateFragment) {
                            Functions.statisticsCount("", 1246);
                            DzhApplication.getInstance();
                        } else {
                            if (!(MarketStockFragment.this.menuItems == null || item >= MarketStockFragment.this.menuItems.size() || MarketStockFragment.this.menuItems.get(item) == null)) {
                                MenuItem tab = MarketStockFragment.this.menuItems.get(item);
                                // Type "3" opens the tab's URL. Type "2" opens a URL only when it
                                // parses with first element "0", otherwise it refreshes the page.
                                // Any other type only refreshes.
                                if ("3".equals(tab.getType())) {
                                    StockNavigator.openUrl(MarketStockFragment.this.getActivity(), null, tab.getUrlPath(), null);
                                } else if ("2".equals(tab.getType())) {
                                    String path;
                                    String[] updatePath;
                                    // When the SUPPORT_NEW_MARKET resource is true and countid is
                                    // 20111, the specific path is used if present, otherwise the
                                    // normal path.
                                    if (DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NEW_MARKET) && 20111 == tab.getCountid()) {
                                        path = tab.getUrlSpecificPath();
                                        if (path == null) {
                                            path = tab.getUrlPath();
                                        }
                                    } else {
                                        path = tab.getUrlPath();
                                    }
                                    updatePath = StockNavigator.parseUrl(path, "");
                                    if (updatePath == null || updatePath.length <= 0 || !"0".equals(updatePath[0])) {
                                        MarketStockFragment.this.fragments[item].onLoadingEnd();
                                    } else {
                                        StockNavigator.openUrl(MarketStockFragment.this.getActivity(), null, path, null);
                                    }
                                } else {
                                    MarketStockFragment.this.fragments[item].onLoadingEnd();
                                }
                                // Menu-driven tabs are counted by their own countid, after any
                                // navigation.
                                Functions.statisticsCount("", tab.getCountid());
                                if (tab.getCountid() == 1246) {
                                    DzhApplication.getInstance();
                                } else if (tab.getCountid() == 1384) {
                                    DzhApplication.getInstance();
                                } else if (tab.getCountid() == 20219) {
                                    DzhApplication.getInstance();
                                } else if (tab.getCountid() == 20110) {
                                    DzhApplication.getInstance();
                                } else if (tab.getCountid() == 20111) {
                                    DzhApplication.getInstance();
                                }
                            }
                        }
                        // Only the selected page keeps requesting; every other page is stopped, so
                        // just one page polls at a time.
                        for (i = 0; i < MarketStockFragment.this.fragments.length; i++) {
                            if (i != item) {
                                MarketStockFragment.this.fragments[i].stopRequests();
                            } else {
                                MarketStockFragment.this.fragments[i].startRequests();
                            }
                        }
                    }
                });
            }
            if (this.pagerAdapter != null) {
                // Because getItemPosition returns POSITION_NONE, this makes the pager re-create
                // its pages from the new array.
                this.pagerAdapter.notifyDataSetChanged();
            }
            this.viewPager.requestLayout();
            this.viewPager.postInvalidate();
            if (this.tabIndicator != null) {
                this.tabIndicator.notifyDataSetChanged();
            }
            // Flag "2" always shows a red point. Flag "3" shows one until its key has been stored
            // by visiting the tab, as at 393.
            if (!(this.menuItems == null || this.tabIndicator == null)) {
                for (i = 0; i < this.menuItems.size(); i++) {
                    if ("2".equals(this.menuItems.get(i).getMenuflag())) {
                        this.tabIndicator.showRedPoint(i, 2);
                    } else if ("3".equals(this.menuItems.get(i).getMenuflag())) {
                        if (RedPointManager.isStored(15, this.menuVo.header.vs + this.menuItems.get(i).getCountid() + this.menuItems.get(i).getName())) {
                            this.tabIndicator.hideRedPoint(i);
                        } else {
                            this.tabIndicator.showRedPoint(i, 3);
                        }
                    }
                }
            }
            // The pager is moved only when it is not already on defaultIndex. A value outside the
            // array that equals 2457 opens the index page instead.
            if (!(this.defaultIndex == this.viewPager.getCurrentItem() || this.fragments == null)) {
                if (this.defaultIndex >= 0 && this.defaultIndex < this.fragments.length) {
                    this.viewPager.setCurrentItem(this.defaultIndex, false);
                } else if (2457 == this.defaultIndex) {
                    openIndexPage();
                }
            }
            // A plate request is skipped on the first-entry load, which has only the built-in
            // tabs, and applied on the later rebuild. The type is reset afterwards whether or not
            // a match was found.
            if (this.plateOrHsFlag && !isFirstTimeEntry) {
                this.plateOrHsFlag = false;
                selectPlateTab(this.plateOrHsType);
                this.plateOrHsType = -1;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NetworkManager.getInstance().addRefreshListener(this);
        if (isVisible() && this.viewPager != null && this.fragments != null) {
            int currentIndex = this.viewPager.getCurrentItem();
            if (this.fragments[currentIndex] != null && !(this.fragments[currentIndex] instanceof BrowserFragment)) {
                this.fragments[currentIndex].onLoadingEnd();
            }
        }
        if (getUserVisibleHint() && !isHidden() && isMainTabSelected()) {
            DzhApplication.getInstance();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        NetworkManager.getInstance().removeRefreshListener(this);
        if (getUserVisibleHint() && !isHidden() && isMainTabSelected()) {
            DzhApplication.getInstance();
        }
    }

    /**
     * True only inside MainScreen when its tab bar is on index 1.
     */
    private boolean isMainTabSelected() {
        if (getActivity() instanceof MainScreen) {
            MainContainer container = ((MainScreen) getActivity()).getMainContainer();
            if (container != null && container.tabBar != null && container.tabBar.getCurrentIndex() == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onLoadingEnd() {
        super.onLoadingEnd();
        if (this.viewPager != null && this.pagerAdapter != null && this.fragments != null) {
            int currentIndex = this.viewPager.getCurrentItem();
            if (currentIndex >= 0 && currentIndex < this.fragments.length) {
                BaseFragment baseFragment = this.fragments[currentIndex];
                if (baseFragment instanceof OptionalStockHomeFragment) {
                    OptionalStockHomeFragment optionalFragment = (OptionalStockHomeFragment) baseFragment;
                    optionalFragment.listView.setMoreRefresh(true);
                    optionalFragment.handler.sendEmptyMessage(1);
                } else if (baseFragment instanceof MarketBaseFragment) {
                    ((MarketBaseFragment) baseFragment).refresh();
                } else if (baseFragment instanceof BaseFragment) {
                    baseFragment.onLoadingEnd();
                }
            }
        }
    }

    // Special page codes: 2457 opens the index page, 2452 to 2456 select a plate tab
    @Override
    public final void onPageChanged(int pageIndex) {
        // Codes received before the tabs exist are dropped.
        if (this.viewPager != null && this.fragments != null) {
            if (2457 == pageIndex) {
                openIndexPage();
            } else if (2456 == pageIndex) {
                // The flag is set before selecting; if no tab matches, it stays set so the next
                // non-first loadMenu tries again.
                this.plateOrHsFlag = true;
                this.plateOrHsType = 0;
                selectPlateTab(0);
            } else if (2455 == pageIndex) {
                this.plateOrHsFlag = true;
                this.plateOrHsType = 1;
                selectPlateTab(1);
            } else if (2454 == pageIndex) {
                this.plateOrHsFlag = true;
                this.plateOrHsType = 2;
                selectPlateTab(2);
            } else if (2453 == pageIndex) {
                this.plateOrHsFlag = true;
                this.plateOrHsType = 3;
                selectPlateTab(3);
            } else if (2452 == pageIndex) {
                this.plateOrHsFlag = true;
                this.plateOrHsType = 4;
                selectPlateTab(4);
            }
        }
    }

    /**
     * Selects the first MarketIndexFragment tab and remembers it as the default. With no such tab
     * it opens MarketListScreenActivity for a 股指 MarketVo instead.
     */
    private void openIndexPage() {
        if (this.viewPager != null && this.fragments != null && getActivity() != null) {
            int i = 0;
            boolean isIndexExist = false;
            while (i < this.fragments.length) {
                if (this.fragments[i] != null && (this.fragments[i] instanceof MarketIndexFragment)) {
                    isIndexExist = true;
                    this.defaultIndex = i;
                    this.viewPager.setCurrentItem(this.defaultIndex, false);
                    break;
                } else {
                    i++;
                }
            }
            if (!isIndexExist) {
                Bundle bd = new Bundle();
                bd.putParcelable("market_vo", new MarketVo("股指", false, false, -100));
                Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
                intent.putExtras(bd);
                startActivity(intent);
            }
        }
    }

    /**
     * Types 0 to 4 map to the HS plate, plate, HK, KC and ChuangYeBan page classes. The first tab
     * of the matching class is selected, the pending flag is cleared and the method returns. Type
     * -1, or no match, changes nothing.
     */
    private void selectPlateTab(int type) {
        if (type != -1) {
            int i;
            if (!(this.viewPager == null || this.fragments == null || getActivity() == null)) {
                for (i = 0; i < this.fragments.length; i++) {
                    if (this.fragments[i] != null) {
                        if (type == 0 && (this.fragments[i] instanceof MarketHSPlateFragment)) {
                            this.defaultIndex = i;
                            this.plateOrHsFlag = false;
                            this.viewPager.setCurrentItem(this.defaultIndex, false);
                            return;
                        } else if (type == 1 && (this.fragments[i] instanceof MarketPlateFragment)) {
                            this.defaultIndex = i;
                            this.plateOrHsFlag = false;
                            this.viewPager.setCurrentItem(this.defaultIndex, false);
                            return;
                        } else if (type == 2 && (this.fragments[i] instanceof MarketHKFragment)) {
                            this.defaultIndex = i;
                            this.plateOrHsFlag = false;
                            this.viewPager.setCurrentItem(this.defaultIndex, false);
                            return;
                        } else if (type == 3 && (this.fragments[i] instanceof MarketKCFragment)) {
                            this.defaultIndex = i;
                            this.plateOrHsFlag = false;
                            this.viewPager.setCurrentItem(this.defaultIndex, false);
                            return;
                        } else if (type == 4 && (this.fragments[i] instanceof MarketChuangYeBanFragment)) {
                            this.defaultIndex = i;
                            this.plateOrHsFlag = false;
                            this.viewPager.setCurrentItem(this.defaultIndex, false);
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void stopRequests() {
        super.stopRequests();
        if (this.viewPager != null && this.fragments != null) {
            for (int i = 0; i < this.fragments.length; i++) {
                if (this.fragments[i] != null) {
                    this.fragments[i].stopRequests();
                }
            }
        }
        DzhApplication.getInstance();
    }

    @Override
    public final void startRequests() {
        super.startRequests();
        if (this.viewPager != null && this.fragments != null) {
            this.fragments[this.viewPager.getCurrentItem()].startRequests();
        }
        DzhApplication.getInstance();
    }

    @Override
    public final void onRefresh() {
        if (isVisible() && this.viewPager != null && this.fragments != null) {
            this.fragments[this.viewPager.getCurrentItem()].onLoadingEnd();
        }
    }
}
