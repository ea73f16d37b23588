/*
 * Hosts a tab strip and pager of market pages, built either from a server menu or from a fixed
 * four-page default. onActivityCreated attaches the pager adapter and loads the cached menu. A
 * cached menu from the same day with error "0" is used at once; otherwise the menu is requested
 * and the defaults are shown meanwhile. The response, timeout or error handlers then call
 * updateTabs again, which replaces the shared fragments and tabNames arrays that the inner adapter
 * reads directly. Lifecycle hooks such as start/stop requests, loading end and theme changes reach
 * only the page at the pager's current position.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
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

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.cache.AppFileCache;
import com.android.dazhihui.network.UrlConstants;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketMenuVo;
import com.android.dazhihui.ui.model.stock.MarketMenuVo.MenuItem;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.mall.AppState;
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
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.IndexResolver;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.TabPageIndicator;
import com.android.dazhihui.ui.widget.adv.RedPointManager;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MarketFundFragment extends BaseFragment{
	private View rootView;
	private TabPageIndicator tabIndicator;
	private MyViewPager viewPager;
	
	/**
	 * Pages indexed by tab position, replaced as a whole by updateTabs; the adapter reads it
	 * directly, so its length must match tabNames.
	 */
	private BaseFragment[] fragments;
	private String[] tabNames = new String[]{"自选", "板块", "沪深", "股指", "全球", "其他"};// 标题
	
	
	/**
	 * Holds a tab requested before the pages exist, or the tab to show after a rebuild; the value
	 * 2457 is routed to showIndexTab instead of being used as a position.
	 */
	private int pendingIndex = 0;// 待显示的标签序号
	/**
	 * Tab restored when onResultReceived gets a negative result; a server menu item with type "1"
	 * and id 1 sets it.
	 */
	private int defaultIndex = 0;
	private FragmentManager childManager;
	private MarketPagerAdapter pagerAdapter;
	
	/**
	 * Read from the fragment arguments; when true, only the default tabs are built and no menu
	 * request is sent.
	 */
	private boolean ignoreServer = false;// 不使用服务器数据
	
	private MarketMenuVo menuVo;
	private List<MenuItem> menuItems;
	private ParamRequest menuRequest;
	private DzhHeader header;
	
	// 收到消息时发送市场类型请求
	private Handler marketTypeHandler = new Handler() {
		@Override
		public final void handleMessage(Message message) {
			MarketManager.get().sendMarketType();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the flag keeps its false default.
		Bundle data = getArguments();
		if (data != null) {
			ignoreServer = data.getBoolean("BUNDLE_KEY_MARKET_IGNORE_SERVER", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Wrapping the activity in the MarketPageIndicator style makes the layout inflate with
		// that theme.
		Context context = new ContextThemeWrapper(getActivity(), R.style.MarketPageIndicator);
		LayoutInflater customInflater = inflater.cloneInContext(context);
		rootView = customInflater.inflate(R.layout.market_layout, container, false);
		viewPager = (MyViewPager)rootView.findViewById(R.id.market_pager);
		tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.market_tab);
		tabIndicator.setTabDisplayNumber(5);

		// Applies the current theme right away; this must come after tabIndicator is found,
		// because setActivityCallback calls refreshTheme on it without a null check.
		setActivityCallback(activityCallback);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The adapter is attached before any pages exist; getCount reports zero until updateTabs
		// fills the array.
		childManager = getChildFragmentManager();
		pagerAdapter = new MarketPagerAdapter(childManager);
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPagerScrollSmooth(false);
		tabIndicator.setViewPager(viewPager);
		
		// When pages already exist from an earlier pass, the menu is not reloaded; only the new
		// adapter is attached.
		if (fragments == null) {
			if (ignoreServer) {
				updateTabs(true);
				return;
			}
			//有无设备缓存  先显示缓存数据 无手机缓存则显示默认界面
			menuVo = AppFileCache.getInstance(DzhApplication.getInstance()).loadObject("MarketFundMenu", null, new TypeToken<MarketMenuVo>(){});
			
			// Publishes the cached menu, which may be null, to the shared AppState.
			AppState.getInstance().marketFundMenu = menuVo;
			// 如果时间段不在同一天，进行重新请求本地缓存
			if (menuVo != null && menuVo.isSameDay() && menuVo.header != null && "0".equals(menuVo.header.error)) {
				updateTabs(false);
			} else {
				menuRequest = new ParamRequest();
				menuRequest.path = UrlConstants.navigatJj820Url;
				registRequestListener(menuRequest);
				sendRequest(menuRequest);
				// Default tabs are shown immediately, and the request's response, error or timeout
				// rebuilds them later.
				updateTabs(true);
			}
		}
	}
	
	/**
	 * Rebuilds every page and tab from menuVo, or from the fixed defaults when isDefault is true,
	 * the menu is unusable, or ignoreServer is set; it then reapplies the listener, red points and
	 * the pending selection.
	 */
	private void updateTabs(boolean isDefault) {
		// 没有必要的刷新操作，取消
		if (childManager != null && childManager.e() || getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// 构造菜单
		// 清空旧页面的内容
		if (fragments != null && childManager != null && pagerAdapter != null) {
			// Old pages are removed first because page tags depend only on position, so a leftover
			// page at the same position would be found by tag and reused in place of the new one.
			pagerAdapter.clearFragments();
		}
		if (menuVo != null && menuVo.header != null && menuVo.data != null && "0".equals(menuVo.header.error) && menuVo.data.indexdb != null && !isDefault &&  !ignoreServer) {
			
			menuItems = menuVo.data.indexdb;
			
			tabNames = new String[menuItems.size()];
			for (int i = 0; i < tabNames.length; i++) {
				tabNames[i] = menuItems.get(i).getName();
				// The matching item becomes both pending and default tab; for example, a match at
				// the third item sets both to 2. If several items match, the last one wins, and
				// with no match both keep their earlier values.
				if ("1".equals(menuItems.get(i).getType()) && 1 == menuItems.get(i).getId()) {
					pendingIndex = i;
					defaultIndex = pendingIndex;
				}
			}
			
			fragments = new BaseFragment[tabNames.length];
			for (int i = 0; i < fragments.length; i++) {
				// The array was just created, so every slot is empty here; a missing menu item
				// falls back to a list-screen page with no arguments.
				if (fragments[i] == null) {
					if (menuItems == null || menuItems.size() <= 0 || i >= menuItems.size() || menuItems.get(i) == null) {
						fragments[i] = MarketListScreenFragment.newInstance(null);
					} else {
						MenuItem menuItem = menuItems.get(i);
						fragments[i] = MarketManager.get().createFragmentByMarketType(menuItem);
					}
				}
			}
			
		} else {
			// 默认菜单
			tabNames = new String[]{"分级", "沪深", "板块", "指数"};
			// Only defaultIndex is reset, so a pendingIndex left by a server menu or by
			// onResultReceived survives; it is applied at the end only if it is in range or equals
			// 2457.
			defaultIndex = 0;
			
			fragments = new BaseFragment[tabNames.length];
			
			Bundle bundle = new Bundle();
			// The first default page is a list screen configured with the market value looked up
			// by name.
			bundle.putParcelable("market_vo", MarketManager.get().getMarketVoByName("分级基金"));
			fragments[0] = MarketListScreenFragment.newInstance(bundle);
			fragments[1] = new MarketHSFragment();
			fragments[2] = new MarketPlateFragment();
			fragments[3] = new MarketIndexFragment();
		}
		
		// Every page that implements HeaderInitListener receives the header, except news list
		// pages.
		if (header != null && fragments != null) {
			for (int i = 0; i < fragments.length; i++) {
				if (fragments[i] == null || fragments[i] instanceof NewsListFragment) {
					continue;
				}
				if (fragments[i] != null && fragments[i] instanceof DzhHeader.HeaderInitListener) {
					((DzhHeader.HeaderInitListener)fragments[i]).initHeader(header);
				}
			}
		}
		
			
			if (pagerAdapter != null) {
				tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
				});
				// A new listener is installed on each rebuild and replaces the previous one, so it
				// always reads the current arrays.
				tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
					// Syncs the tab strip to the selected position, clears a flag-"3" red point,
					// and counts a user action chosen by page class or, for other pages, by the
					// menu item.
					@Override
					public void b(int position) {
						tabIndicator.setCurrentItem(position);
						// 点击红点后，记录存储
						if (menuVo != null && menuItems != null && menuVo.header != null && position < menuItems.size()) {
							// The key joins the menu version, count id and name; for example,
							// version "5", count id 100 and name "X" give "5100X", the same form
							// the red-point check below looks up.
							String key = menuVo.header.vs + menuItems.get(position).getCountid() + menuItems.get(position).getName();
							if ("3".equals(menuItems.get(position).getMenuflag())) {
								RedPointManager.saveRecord(key);
								tabIndicator.hideRedPoint(position);
							}
						}
						
						
						// The class-specific branches come first, so navigation by menu type only
						// happens for pages that match none of these classes.
						if (fragments[position] instanceof MarketHSFragment) {
							Functions.countUserAction("", 1246);
						} else if (fragments[position] instanceof MarketPlateFragment) {
							Functions.countUserAction("", 1384);
						} else if (fragments[position] instanceof MarketMoreFragment) {
							Functions.countUserAction("", 1250);
						} else if (fragments[position] instanceof MarketGlobalFragment) {
							Functions.countUserAction("", 1249);
						} else if (fragments[position] instanceof MarketIndexFragment) {
							Functions.countUserAction("", 20000);
						} else if (fragments[position] instanceof MarketUSFragment) {
							Functions.countUserAction("", 1248);
						} else if (fragments[position] instanceof MarketHKFragment) {
							Functions.countUserAction("", 1247);
						} else if (fragments[position] instanceof MarketHSPlateFragment) {
							Functions.countUserAction("", 1246);
						}
						// 其余页面按菜单项统计
						else if (menuItems != null && position < menuItems.size() && menuItems.get(position) != null) {
							MenuItem menu = menuItems.get(position);
							
							// Type "3" always navigates to the item's URL; type "2" navigates only
							// when the first part of the parsed URL is "0".
							if ("3".equals(menu.getType())) {
								StockNavigator.navigate(getActivity(), null, menu.getUrlPath(), null);
							} else if ("2".equals(menu.getType())) {
								String[] urls = StockNavigator.parseUrl(menu.getUrlPath(), "");
								if (urls != null && urls.length > 0 && "0".equals(urls[0])) {
									StockNavigator.navigate(getActivity(), null, menu.getUrlPath(), null);
								}
							}
							Functions.countUserAction("", menu.getCountid());
						}
					}
					
					
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						
					}
					
					@Override
					public void a(int state) 
					{
						
					}
				});
			
		}
		
		
		if (pagerAdapter != null) {
			pagerAdapter.c();
		}
		// Forces a new layout pass, since the set of pages changed.
		viewPager.requestLayout();
		viewPager.postInvalidate();
		
		// 红点处理
		if (tabIndicator != null) {
			// The strip is rebuilt from the new titles before red points are set, so their indices
			// refer to the new tabs.
			tabIndicator.notifyDataSetChanged();
		}
		if (menuItems != null && tabIndicator != null) {
			for (int i = 0; i < menuItems.size(); i++) {
				if ("2".equals(menuItems.get(i).getMenuflag())) {
					tabIndicator.showRedPoint(i, 2);
				} else if ("3".equals(menuItems.get(i).getMenuflag())) {
					// A key stored earlier by the page-change listener makes isStored return true,
					// so a point the user has already seen stays hidden.
					String name = menuVo.header.vs + menuItems.get(i).getCountid() + menuItems.get(i).getName();
					if (!RedPointManager.isStored(15, name)) {
						tabIndicator.showRedPoint(i, 3);
					} else {
						// 已记录过，清除红点
						tabIndicator.hideRedPoint(i);
					}
				}
			}
		}
		
		// Out-of-range values other than 2457 are ignored and the current page is kept.
		if (pendingIndex != viewPager.getCurrentItem() && fragments != null) {
			if (pendingIndex >= 0 && pendingIndex < fragments.length) {
				viewPager.setCurrentItem(pendingIndex, false);
			} else if (2457 == pendingIndex) {
				showIndexTab();// 如果有指数tab，则显示该Tab。没有则打开指数一级Screen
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
	
	/**
	 * Forwards the end of loading to the current page only: HomeViewFragment reloads,
	 * MarketBaseFragment refreshes, and any other non-null page gets onLoadingEnd.
	 */
	@Override
	public final void onLoadingEnd() {
		super.onLoadingEnd();
		if (viewPager == null || pagerAdapter == null || fragments == null) {
			return;
		}
		int position = viewPager.getCurrentItem();
		if (position < 0 ||  position >= fragments.length) {
			return;
		}
		
		BaseFragment fragment =  fragments[position];
		if (fragment instanceof HomeViewFragment) {
			((HomeViewFragment) fragment).reload();
		} else if (fragment instanceof MarketBaseFragment) {
			((MarketBaseFragment)fragment).refresh();
		} else if (fragment instanceof BaseFragment) {
			fragment.onLoadingEnd();
		}
	}

	/**
	 * Only the visible page stops its requests; other pages are left untouched.
	 */
	@Override
	public final void stopRequests() {
		super.stopRequests();
		if (viewPager == null || fragments == null) {
			return;
		}
		int position = viewPager.getCurrentItem();
		if (position < 0 ||  position >= fragments.length) {
			return;
		}
		
		fragments[position].stopRequests();
	}
	
	/**
	 * Only the visible page starts its requests, which mirrors stopRequests.
	 */
	@Override
	public final void startRequests() {
		super.startRequests();
		if (viewPager == null || fragments == null) {
			return;
		}
		int position = viewPager.getCurrentItem();
		if (position < 0 ||  position >= fragments.length) {
			return;
		}
		fragments[position].startRequests();
	}
	
	/**
	 * Only result is read. Before the pager or pages exist, any value is stored for updateTabs to
	 * apply later. Afterwards, 2457 shows the index tab, an in-range value switches to that tab,
	 * and a negative value restores defaultIndex; for example, -1 with defaultIndex 2 selects tab
	 * 2. A larger value is ignored.
	 */
	@Override
	public final void onResultReceived(int result, int position) {
		if (viewPager == null || fragments == null) {
			pendingIndex = result;
			return;
		}
		if (2457 == result) {
			showIndexTab();
		} else if (result >= 0 && result < fragments.length) {
			pendingIndex = result;
			viewPager.setCurrentItem(pendingIndex, false);
		} else if (result < 0) {
			pendingIndex = defaultIndex;
			viewPager.setCurrentItem(pendingIndex, false);
		}
	}
	
	/**
	 * Selects the first MarketIndexFragment page, which with the default menu is position 3; when
	 * no such page exists, opens MarketListScreenActivity with an index market value instead.
	 */
	private void showIndexTab() {
		if (viewPager == null || fragments == null || getActivity() == null) {
			return;
		}
		boolean hasIndex = false;
		for (int i = 0; i < fragments.length; i++) {
			if (fragments[i] != null && fragments[i] instanceof MarketIndexFragment) {// 找到指数Tab
				pendingIndex = i;
				viewPager.setCurrentItem(pendingIndex, false);
				hasIndex = true;
				break;
			}
		}
		if (!hasIndex) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("market_vo", new MarketVo("股指", false, false, -100));
			Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void netException(RequestHandle request, Exception e) {
		super.netException(request, e);
		// On error the rebuild uses whatever menuVo holds; a cached menu from an earlier day is
		// still used if it has error "0" and items, otherwise the defaults are built again.
		if (menuRequest == request) {
			updateTabs(false);
		}
	}
	
	@Override
	public void handleTimeout(RequestHandle request) {
		super.handleTimeout(request);
		if (menuRequest == request) {
			updateTabs(false);
		}
	}
	
	@Override
	public void handleResponse(RequestHandle request, Response response) {
		// Responses arriving after the fragment is detached are dropped.
		if (getActivity() == null) {
			return;
		}
		if (request == menuRequest) {
			RawResponse implResponse = (RawResponse)response;
			// The raw bytes are decoded with the platform default charset before Gson parses them.
			String rsp = new String(implResponse.data);
			try {
				MarketMenuVo menuVo = new Gson().fromJson(rsp, MarketMenuVo.class);
				if (menuVo != null) {
					// The fetch time is stamped before the menu is saved, so the cached copy
					// carries when it was fetched.
					menuVo.time = System.currentTimeMillis();
				}
				// Only menus with error "0" are cached and adopted; the local variable shadows the
				// field, so a failed menu never replaces the field.
				if (menuVo != null && menuVo.header != null && "0".equals(menuVo.header.error)) {
					AppState.getInstance().marketFundMenu = menuVo;
					AppFileCache.getInstance(DzhApplication.getInstance()).saveObject("MarketFundMenu", null, menuVo);
					this.menuVo = AppState.getInstance().marketFundMenu;
					updateTabs(false);
				} else {
					updateTabs(false);
				}
			} catch (Exception e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		} 
	}
	
	/**
	 * Refreshes the tab theme, sets the root background for WHITE or BLACK, then passes the theme
	 * to the current page; a visible advert page also gets setAdvertShown(false).
	 */
	@Override
	public final void setActivityCallback(LookFace cb) {
		super.setActivityCallback(cb);
		if (cb != null && getActivity() != null) {
			tabIndicator.refreshTheme();
			switch (cb) {
			case WHITE:
				activityCallback = LookFace.WHITE;
				if (rootView != null) {
					rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_bg));
				}
				
				break;
			case BLACK:
				activityCallback = LookFace.BLACK;
				if (rootView != null) {
					rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_bg));
				}

				break;
			default:
				break;
			}

			if (viewPager != null && fragments != null) {
				int position = viewPager.getCurrentItem();
				if (position < 0 || position >= fragments.length) {
					return;
				}
				fragments[position].setActivityCallback(cb);
				if (fragments[position] instanceof AdvertBaseFragment && fragments[position].isVisible()) {
					((AdvertBaseFragment)fragments[position]).setAdvertShown(false);
				}
			}			
		}
	}
	
	/**
	 * Serves pages from the outer fragments array and titles from tabNames, tagging each page by
	 * its position. instantiateItem reuses a page found by tag or adds the prebuilt one, all
	 * within one transaction that is opened lazily and cleared after commit.
	 */
	private final class MarketPagerAdapter extends FragmentPagerAdapter implements IndexResolver{
		
		FragmentManager manager = null;
		public MarketPagerAdapter(FragmentManager mgr) {
			super(mgr);
			this.manager = mgr;
		}

		private FragmentTransaction transaction = null;
		/**
		 * The page currently marked as visible; every other instantiated page has its menu
		 * visibility and user-visible hint turned off.
		 */
		private Fragment primaryFragment = null;;
		
		@Override
		public void a(ViewGroup container) {
			
		}
		
		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt page and never creates a new instance.
			return fragments[position];
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (transaction == null) {
				transaction = manager.a();
			}
			// The id equals the position, so a tag names a slot rather than a page, which is why
			// clearFragments must run before the pages change.
			final long fragmentId = position;
			String name = makeFragmentName(container.getId(), fragmentId);

			Fragment fragment = manager.findFragmentByTag(name);
			if (fragment == null) {
				fragment = getItem(position);
				transaction.a(container.getId(), fragment, makeFragmentName(container.getId(), fragmentId));
			}
			
			// A newly attached page stays hidden unless it is already the primary one.
			if (fragment != primaryFragment) {
				fragment.setMenuVisibility(false);
				fragment.setUserVisibleHint(false);
			}
			
			return fragment;
		}

		@Override
		public void a(ViewGroup container, int position, Object object) {
			if (transaction == null) {
				transaction = manager.a();
			}
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return ((Fragment)object).getView() == view;
		}

		/**
		 * Ends the shared transaction and clears the field, so the next instantiateItem opens a
		 * fresh one.
		 */
		@Override
		public void a() {
			if (transaction != null) {
				transaction.c();
				transaction = null;
				manager.b();
			}
		}

		/**
		 * Moves the visible flags from the old primary page to the given page; nothing changes
		 * when it is already primary.
		 */
		@Override
		public void a(Object object) {
	        Fragment fragment = (Fragment) object;
	        if (fragment != primaryFragment) {
	            if (primaryFragment != null) {
	                primaryFragment.setMenuVisibility(false);
	                primaryFragment.setUserVisibleHint(false);
	            }
	            if (fragment != null) {
	                fragment.setMenuVisibility(true);
	                fragment.setUserVisibleHint(true);
	            }
	            primaryFragment = fragment;
	        }
	    }

		
		 /**
	     * Return a unique identifier for the item at the given position.
	     *
	     * @param position Position within this adapter
	     * @return Unique identifier for the item at position
	     */
		@Override
		public long getItemId(int position) {
			return position;
        }
		
		@Override
		public int getItemPosition(Object object) {
			 // Reporting every page as changed makes the pager drop and re-instantiate all pages
			 // whenever the data set changes.
			 return POSITION_NONE;
		}

		private static String makeFragmentName(int viewId, long id) {
	        return "android:switcher:" + viewId + ":" + id;
	    }

		@Override
		public int getCount() {
			// Zero pages until updateTabs fills the array.
			return fragments == null ? 0 : fragments.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// tabNames and fragments are always rebuilt together with the same length, so a valid
			// page position is also a valid title index.
			return tabNames[position];
		}

		@Override
		public int resolveIndex(int position) {
			if (fragments != null) {
				BaseFragment[] current = fragments;
			}
			return 0;
		}
		
		// 移除所有旧页面
		void clearFragments() {
			// Removes every current page from the manager in one transaction, skipping empty
			// slots.
			if (fragments != null && manager != null) {
				FragmentTransaction clearTransaction = manager.a();
				for (int i = 0; i < fragments.length; i++) {
					if (fragments[i] != null) {
						clearTransaction.a(fragments[i]);
					}
				}
				clearTransaction.c();
				manager.b();
			}
		}

	}

}
