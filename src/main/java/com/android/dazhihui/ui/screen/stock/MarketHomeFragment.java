/*
 * Shows a tabbed market screen: a pager whose pages and tab titles come either from a server menu
 * or from a fixed local set of six pages. On the first activity creation, unless the ignore flag
 * is set, onActivityCreated builds tabs at once from the disk-cached menu or the defaults and also
 * sends the menu request. The answer, timeout or network error to that request calls
 * setupFragments again to rebuild. setupFragments writes the shared fragments, tabTitles,
 * menuItems and selectedIndex state, which the inner adapter and the tab listener read by
 * position. Lifecycle, request and theme calls reach only the page at the pager's current
 * position.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.m;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.cache.AppFileCache;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketMenuVo;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketGlobalFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHKFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHSFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHSPlateFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketIndexFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketListScreenFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketMoreFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketPlateFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketUSFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketUSHKFragment;
import com.android.dazhihui.ui.widget.IndexResolver;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.TabPageIndicator;
import com.android.dazhihui.ui.widget.adv.RedPointManager;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MarketHomeFragment extends BaseFragment {
  private View rootView;
  private MyViewPager viewPager;
  private TabPageIndicator tabIndicator;
  /**
   * One page per tab. It stays null until the first setupFragments, and its length is the page
   * count the adapter reports.
   */
  private BaseFragment[] fragments;
  private MarketPagerAdapter pagerAdapter;
  private ParamRequest menuRequest;
  /**
   * Assigned only in the server branch of setupFragments. The tab listener and the red-point loop
   * index it by tab position.
   */
  private List<MarketMenuVo.MenuItem> menuItems;
  /**
   * Menu in use: the cached copy, the parsed server answer, or null.
   */
  private MarketMenuVo menuVo;
  private android.support.v4.app.i childFragmentManager;
  /**
   * Initial titles. setupFragments replaces them before any page is built.
   */
  private String[] tabTitles = new String[] {"自选", "板块", "沪深", "股指", "全球", "其他"};
  /**
   * Tab to move to after a rebuild. The server branch sets it to the last menu item whose type is
   * "1" and whose id is 1; if none matches, the earlier value is kept.
   */
  private int selectedIndex = 0;
  private int defaultIndex = selectedIndex;
  /**
   * When true, setupFragments takes the local default branch whatever menu is held.
   */
  private boolean ignoreServer = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      ignoreServer = bundle.getBoolean("BUNDLE_KEY_MARKET_IGNORE_SERVER", false);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflater is cloned with a themed context so that views inflated from market_layout pick
    // up the MarketPageIndicator style.
    LayoutInflater layoutInflater =
        inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MarketPageIndicator));
    rootView = layoutInflater.inflate(R.layout.market_layout, container, false);
    viewPager = (MyViewPager) rootView.findViewById(R.id.market_pager);
    tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.market_tab);
    tabIndicator.setTabDisplayNumber(5);
    // This must come after tabIndicator is found, because the override below calls
    // tabIndicator.changeLookFace whenever an activity is attached.
    setActivityCallback(activityCallback);
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The adapter is made and bound before any setupFragments call, because setupFragments hands
    // the pager its tab listener only when pagerAdapter is non-null.
    childFragmentManager = getChildFragmentManager();
    pagerAdapter = new MarketPagerAdapter(childFragmentManager);
    viewPager.setAdapter(pagerAdapter);
    tabIndicator.setViewPagerScrollSmooth(false);
    tabIndicator.setViewPager(viewPager);
    // Fragments survive view recreation. A later view rebuilds the tabs, so the new pager gets its
    // listener, red points and selection.
    if (fragments == null) {
      if (ignoreServer) {// 忽视服务器端数据
        setupFragments(true);
      } else {
        AppFileCache appCache = AppFileCache.getInstance(DzhApplication.getInstance());
        // Uses the same "MarketMenu" key that handleResponse saves a valid server answer under.
        MarketMenuVo menu = appCache.loadObject("MarketMenu", null, new TypeToken<MarketMenuVo>() {});
        AppState.getInstance().marketMenuVo = menu;
        menuVo = menu;
        // The server menu is asked for as well; its answer, timeout or error rebuilds the tabs.
        menuRequest = new ParamRequest();
        menuRequest.path = AppConfig.getMarketMenuUrl();
        registRequestListener(menuRequest);
        sendRequest(menuRequest);
        // A missing or stale cache gives the defaults. A cached menu whose header is missing or
        // whose error is not "0" also gives the defaults. Only a same-day cached menu with error
        // "0" gives the server tabs straight away.
        if (menuVo == null || !menuVo.isSameDay()) {
          setupFragments(true);
        } else if (menuVo.header == null || !"0".equals(menuVo.header.error)) {
          setupFragments(true);
        } else {
          setupFragments(false);
        }
      }
    } else {
      // The kept pages are rebuilt from the held menu, or from the defaults when that menu is
      // missing or stale.
      setupFragments(menuVo == null || !menuVo.isSameDay());
    }
    // After 5500 ms the handler below calls MarketManager.get().sendMarketType(), once per
    // activity creation.
    handler.sendEmptyMessageDelayed(0, 5500L);
  }

  /**
   * A true useDefault forces the six local tabs. A false one still falls back to them unless
   * menuVo has header error "0", non-null data and indexdb, and ignoreServer is off. It returns
   * without change when the activity is gone or finishing, or when the child manager's e() check
   * is true.
   */
  private void setupFragments(boolean useDefault) {
    if (childFragmentManager != null && childFragmentManager.e()) {
      return;
    }
    if (getActivity() == null || getActivity().isFinishing()) {
      return;
    }
    // 移除原先fragment
    if (fragments != null) {
      // The old pages must leave the child manager first. Otherwise the adapter's tag lookup would
      // find them again and show them instead of the new array's pages.
      if (childFragmentManager != null && pagerAdapter != null) {
        pagerAdapter.removeFragments();
      }
    }
    if (menuVo != null && menuVo.header != null && menuVo.data != null
        && "0".equals(menuVo.header.error) && menuVo.data.indexdb != null && !useDefault && !ignoreServer) {
      menuItems = menuVo.data.indexdb;
      // The tab count equals the menu size, so an empty indexdb gives zero tabs and zero pages.
      int count = menuItems.size();
      tabTitles = new String[count];
      for (int i = 0; i < count; i++) {
        tabTitles[i] = menuItems.get(i).getName();
        if ("1".equals(menuItems.get(i).getType()) && 1 == menuItems.get(i).getId()) {
          selectedIndex = i;
          defaultIndex = selectedIndex;
        }
      }
      fragments = new BaseFragment[tabTitles.length];
      // 创建Fragment对象
      for (int i = 0; i < fragments.length; i++) {
        // The array was just created, so each slot is null here. A null menu item gets a plain
        // MarketListScreenFragment.
        if (fragments[i] == null) {
          if (menuItems == null || menuItems.size() <= 0 || i >= menuItems.size()
              || menuItems.get(i) == null) {// 本地默认
            fragments[i] = MarketListScreenFragment.newInstance(null);
          } else {
            final MarketMenuVo.MenuItem item = menuItems.get(i);
            fragments[i] = MarketManager.get().createFragmentByMarketType(item);
            // Only the first four positions get a screen id (116, 124, 125, 126), and only when
            // the created page is a MarketBaseFragment or NewsListFragment.
            switch (i) {
              case 0:
                if (fragments[i] instanceof MarketBaseFragment) {
                  ((MarketBaseFragment) fragments[i]).setScreenId(116);
                } else if (fragments[i] instanceof NewsListFragment) {
                  ((NewsListFragment) fragments[i]).screenId = 116;
                }
                break;
              case 1:
                if (fragments[i] instanceof MarketBaseFragment) {
                  ((MarketBaseFragment) fragments[i]).setScreenId(124);
                } else if (fragments[i] instanceof NewsListFragment) {
                  ((NewsListFragment) fragments[i]).screenId = 124;
                }
                break;
              case 2:
                if (fragments[i] instanceof MarketBaseFragment) {
                  ((MarketBaseFragment) fragments[i]).setScreenId(125);
                } else if (fragments[i] instanceof NewsListFragment) {
                  ((NewsListFragment) fragments[i]).screenId = 125;
                }
                break;
              case 3:
                if (fragments[i] instanceof MarketBaseFragment) {
                  ((MarketBaseFragment) fragments[i]).setScreenId(126);
                } else if (fragments[i] instanceof NewsListFragment) {
                  ((NewsListFragment) fragments[i]).screenId = 126;
                }
                break;
            }
          }
        }
      }
    } else {// 本地默认
      tabTitles = new String[] {"综合", "沪深", "板块", "指数", "港美", "全球"};
      // The default tabs always start on the first page.
      selectedIndex = 0;
      defaultIndex = selectedIndex;
      fragments = new BaseFragment[tabTitles.length];
      // 创建Fragment对象
      fragments[0] = new MarketHSPlateFragment();
      fragments[1] = new MarketHSFragment();
      fragments[2] = new MarketPlateFragment();
      fragments[3] = new MarketIndexFragment();
      fragments[4] = new MarketUSHKFragment();
      fragments[5] = new MarketGlobalFragment();
    }
    if (pagerAdapter != null) {
      viewPager.a(new ViewPager.e() {
        @Override
        public void a(int state) {}

        @Override
        public void a(int arg0, float arg1, int arg2) {}

        // Handles tab index arg0. For a menu tab with menuflag "3", it stores that tab's key and
        // hides its red point. It reports a count chosen by page class. For menu tabs that are
        // links, it opens the link and snaps the pager back to the last real page.
        @Override
        public void b(int arg0) {
          if (menuVo != null && menuItems != null) {
            if (menuVo.header != null && arg0 < menuItems.size()) {
              // TAB切换时去除红点提醒
              String infoId = menuVo.header.vs + menuItems.get(arg0).getCountid()
                  + menuItems.get(arg0).getName();
              if ("3".equals(menuItems.get(arg0).getMenuflag())) {
                RedPointManager.saveRecord(infoId);
                tabIndicator.hideRedPoint(arg0);
              }
            }
          }

          // 点击TAB的时候上报统计数据
          if (fragments[arg0] instanceof MarketHSFragment) {
            Functions.reportCount("", 1246);// 沪深
          } else if (fragments[arg0] instanceof MarketPlateFragment) {
            Functions.reportCount("", 1384);// 板块
          } else if (fragments[arg0] instanceof MarketMoreFragment) {
            Functions.reportCount("", 1250);// 其他
          } else if (fragments[arg0] instanceof MarketGlobalFragment) {
            Functions.reportCount("", 1249);// 全球
          } else if (fragments[arg0] instanceof MarketIndexFragment) {
            Functions.reportCount("", 20000);// 股指切换
          } else if (fragments[arg0] instanceof MarketUSFragment) {
            Functions.reportCount("", 1248);// 美股切换
          } else if (fragments[arg0] instanceof MarketHKFragment) {
            Functions.reportCount("", 1247);// 港股
          } else if (fragments[arg0] instanceof MarketHSPlateFragment) {
            Functions.reportCount("", 1246);// 综合
          } else if (menuItems != null && arg0 < menuItems.size() && menuItems.get(arg0) != null) {
            MarketMenuVo.MenuItem tempItem = menuItems.get(arg0);
            // Type "3" tabs open their URL instead of staying on the page. arg0 is reset so
            // lastPosition does not move to the link tab, and the delayed call moves the pager
            // back 500 ms later.
            if ("3".equals(tempItem.getType())) {
              StockNavigator.openUrl(getActivity(), null, tempItem.getUrlPath(), null);
              arg0 = lastPosition;
              viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                  viewPager.setCurrentItem(lastPosition);
                }
              }, 500);
            } else if ("2".equals(tempItem.getType())) {
              // Type "2" tabs navigate away only when the first element parsed from the URL is
              // "0". Otherwise the tab is shown like a normal page.
              String[] infos = StockNavigator.parseUrl(tempItem.getUrlPath(), "");
              if (infos != null && infos.length > 0 && "0".equals(infos[0])) {
                StockNavigator.openUrl(getActivity(), null, tempItem.getUrlPath(), null);
                arg0 = lastPosition;
                viewPager.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    viewPager.setCurrentItem(lastPosition);
                  }
                }, 500);
              }
            }
            // The menu item's own count id is reported for every such tab, whether or not it
            // navigated away.
            Functions.reportCount("", tempItem.getCountid());
          }

          // Holds the last page the listener kept, which is the page the link tabs return to.
          lastPosition = arg0;
        }
      });
    }
    if (pagerAdapter != null) {
      pagerAdapter.c();
    }
    viewPager.requestLayout();
    viewPager.postInvalidate();
    // 刷新顶部分类标题
    if (tabIndicator != null) {
      tabIndicator.notifyDataSetChanged();
    }
    // 用于设置是否需要红点提醒
    if (menuItems != null && tabIndicator != null) {
      // Menuflag "2" always shows style 2. Menuflag "3" shows style 3 until RedPointManager has
      // stored the tab's key, as the tab listener does on first visit. Other flags leave the point
      // unchanged.
      for (int i = 0; i < menuItems.size(); i++) {
        if ("2".equals(menuItems.get(i).getMenuflag())) {
          tabIndicator.showRedPoint(i, 2);
        } else if ("3".equals(menuItems.get(i).getMenuflag())) {
          // 红点提醒处理
          String infoId = menuVo.header.vs + menuItems.get(i).getCountid() + menuItems.get(i).getName();
          if (!RedPointManager.isStored(15, infoId)) {
            tabIndicator.showRedPoint(i, 3);
          } else {
            tabIndicator.hideRedPoint(i);
          }
        }
      }
    }

    // 如果根据条件直接跳转的页卡List与当前指向页面数量不对应，不跳转
    if (selectedIndex != viewPager.getCurrentItem() && fragments != null && selectedIndex >= 0
        && selectedIndex < fragments.length) {
      viewPager.a(selectedIndex, false);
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
    if (viewPager != null && pagerAdapter != null && fragments != null) {
      // Only the current page is refreshed: HomeViewFragment by refreshView, MarketBaseFragment by
      // refresh, and any other page by its own onLoadingEnd.
      int index = viewPager.getCurrentItem();
      if (index >= 0 && index < fragments.length) {
        BaseFragment f = fragments[index];
        if (f instanceof HomeViewFragment) {
          ((HomeViewFragment) f).refreshView();
        } else if (f instanceof MarketBaseFragment) {
          ((MarketBaseFragment) f).refresh();
        } else if (f instanceof BaseFragment) {
          f.onLoadingEnd();
        }
      }
    }
  }

  @Override
  public final void stopRequests() {
    super.stopRequests();
    if (viewPager != null && fragments != null) {
      // Only the current page's requests are stopped. Pages off screen are not touched.
      int index = viewPager.getCurrentItem();
      if (index >= 0 && index < fragments.length) {
        fragments[index].stopRequests();
      }
    }
  }

  @Override
  public final void startRequests() {
    super.startRequests();
    if (viewPager != null && fragments != null) {
      // Only the current page's requests are started, mirroring stopRequests.
      int index = viewPager.getCurrentItem();
      if (index >= 0 && index < fragments.length) {
        fragments[index].startRequests();
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public final void setActivityCallback(LookFace callback) {
    super.setActivityCallback(callback);
    if (callback != null && getActivity() != null) {
      tabIndicator.changeLookFace();
      switch (callback) {
        case BLACK: {
          activityCallback = LookFace.BLACK;
          if (rootView != null) {
            rootView.setBackgroundColor(getActivity().getResources().getColor(
                R.color.theme_black_market_bg));
          }
        }
          break;
        case WHITE: {
          activityCallback = LookFace.WHITE;
          if (rootView != null) {
            rootView.setBackgroundColor(getActivity().getResources().getColor(
                R.color.theme_white_market_bg));
          }
        }
          break;

        default:
          break;
      }
      if (viewPager != null && fragments != null) {
        int index = viewPager.getCurrentItem();
        if (index >= 0 && index < fragments.length) {
          BaseFragment f = fragments[index];
          f.setActivityCallback(callback);
          // A visible advert page gets its shown flag cleared after the theme change.
          if (f instanceof AdvertBaseFragment && f.isVisible()) {
            ((AdvertBaseFragment) f).setAdvertShown(false);
          }
        }
      }
    }
  }

  /**
   * Keeps pages in the child fragment manager under tags built by makeItemTag, and reads fragments
   * and tabTitles from the outer fragment on every call, so a rebuild only needs the array
   * replaced.
   */
  private final class MarketPagerAdapter extends android.support.v4.app.l implements IndexResolver {
    /**
     * Opened lazily by either a(ViewGroup, int) or a(ViewGroup, int, Object), and committed and
     * cleared in a().
     */
    private m transaction = null;
    /**
     * The only page whose menu visibility and user-visible hint are set to true.
     */
    private Fragment currentFragment = null;
    android.support.v4.app.i fragmentManager;

    public MarketPagerAdapter(android.support.v4.app.i fm) {
      super(fm);
      this.fragmentManager = fm;
    }

    @Override
    public int b() {
      if (fragments == null) {
        return 0;
      }
      return fragments.length;
    }

    @Override
    public CharSequence c(int position) {
      // tab数据数量为0
      if (tabTitles == null || tabTitles.length == 0) {
        return "";
      }
      if (position >= 0 && position < tabTitles.length) {
        return tabTitles[position];
      }
      return "";
    }

    @Override
    public Fragment a(int position) {
      return fragments[position];
    }

    @Override
    public long b(int position) {
      return position;
    }

    @Override
    public void a(ViewGroup container) {
    }

    @Override
    public Object a(ViewGroup container, int position) {
      if (transaction == null) {
        transaction = fragmentManager.a();
      }
      long itemId = b(position);
      // Do we already have this fragment?
      String name = makeItemTag(container.getId(), itemId);
      Fragment fragment = fragmentManager.a(name);
      if (fragment == null) {
        fragment = a(position);
        transaction.a(container.getId(), fragment, makeItemTag(container.getId(), itemId));
      }
      if (fragment != currentFragment) {
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);

      }
      return fragment;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
      if (transaction == null) {
        transaction = fragmentManager.a();
      }
    }

    @Override
    public void a(Object object) {
      Fragment fragment = (Fragment) object;
      if (fragment != currentFragment) {
        if (currentFragment != null) {
          currentFragment.setMenuVisibility(false);
          currentFragment.setUserVisibleHint(false);
        }
        if (fragment != null) {
          fragment.setMenuVisibility(true);
          fragment.setUserVisibleHint(true);
        }
        currentFragment = fragment;
      }
    }

    @Override
    public void a() {
      if (transaction != null) {
        transaction.c();
        transaction = null;
        fragmentManager.b();
      }
    }

    @Override
    public boolean a(View view, Object object) {
      // A page matches a view when that view is the fragment's own root view.
      return ((Fragment) object).getView() == view;
    }

    @Override
    public int b(Object object) {
      // 这里强制刷新
      return -2;
    }

    // 卸载所有Fragments
    private void removeFragments() {
      // Removes every non-null page in one transaction, so the next instantiate finds no tag and
      // adds the new page.
      if (fragments == null || fragmentManager == null) {
        return;
      }
      m t = fragmentManager.a();
      for (int i = 0; i < fragments.length; i++) {
        if (fragments[i] != null) {
          t.a(fragments[i]);
        }
      }
      t.c();
      fragmentManager.b();
    }

    // 生成Fragment的tag
    private String makeItemTag(int viewId, long id) {
      return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public int resolveIndex(int childIndex) {
      if (fragments != null) {
        BaseFragment[] current = fragments;
      }
      return 0;
    }
  }

  /**
   * Starts at the first tab and is written only by the tab listener.
   */
  private int lastPosition = 0;

  private Handler handler = new Handler() {
    @Override
    public final void handleMessage(Message msg) {
      MarketManager.get().sendMarketType();
    }
  };

  @Override
  public void netException(RequestHandle request, Exception e) {
    super.netException(request, e);
    if (menuRequest == request) {
      setupFragments(false);
    }
  }

  @Override
  public void handleTimeout(RequestHandle request) {
    super.handleTimeout(request);
    if (menuRequest == request) {
      setupFragments(false);
    }
  }

  @Override
  public void handleResponse(RequestHandle requestHandle, Response response) {
    if (getActivity() == null) {
      return;
    }
    if (requestHandle == menuRequest) {
      MarketMenuVo menuVo = null;
      RawResponse r = (RawResponse) response;
      String data = new String(r.data);
      try {
        Gson gson = new Gson();
        menuVo = gson.fromJson(data, MarketMenuVo.class);
        // Only an answer with header error "0" is stamped with the current time, published to
        // AppState and written to the disk cache.
        if (menuVo != null && menuVo.header != null && "0".equals(menuVo.header.error)) {
          menuVo.time = System.currentTimeMillis();
          AppState.getInstance().marketMenuVo = menuVo;
          // 将数据保存进缓存之中
          AppFileCache.getInstance(DzhApplication.getInstance()).saveObject("MarketMenu", null, menuVo);
          // The local menuVo shadows the field. This line puts the just-parsed menu into the field
          // before the rebuild reads it.
          this.menuVo = AppState.getInstance().marketMenuVo;
          setupFragments(false);
        } else {
          // An invalid answer leaves the field unchanged, so the rebuild uses the earlier menu or
          // the defaults.
          setupFragments(false);
        }
      } catch (Exception e) {
        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        // A parse failure is handled the same way as an invalid answer.
        setupFragments(false);
      }
    }
  }
}
