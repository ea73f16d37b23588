/*
 * Shows a trade menu's sub-items as swipeable tabs, one page fragment per sub-item, with a tab
 * indicator above a custom view pager. The constructor arguments pick a first-level trade menu in
 * onCreate, the views are inflated in onCreateView, and onActivityCreated builds the fragments,
 * titles, page-change listener and red-point badges from that menu's sub-items. The inner adapter
 * serves pages from the shared fragments array and titles, so both arrays must be filled before
 * the adapter and indicator are refreshed. Request, refresh and theme calls are passed on only to
 * the page currently shown.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.m;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.ObserverRegistry;
import com.android.dazhihui.ui.delegate.screen.TradeOutsideScreen;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MenuConfigVo.FirstMenuItem;
import com.android.dazhihui.ui.model.stock.MenuConfigVo.SecondMenuItem;
import com.android.dazhihui.ui.model.stock.MenuManager;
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
import com.android.dazhihui.ui.widget.IndexResolver;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.TabPageIndicator;
import com.android.dazhihui.ui.widget.adv.RedPointManager;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.List;

public class TradeLiCaiFragment extends BaseFragment implements ObserverRegistry.PageSelectListener {
   private View contentView;
   /**
    * Page index requested through onResultReceived; it moves the indicator at once and is applied
    * to the pager once the pages have been built.
    */
   private int currentIndex = 0;
   /**
    * Sub-items of firstMenu; indexes line up with titles and fragments, and the page listener
    * reads type, url, countid and menuflag from here.
    */
   List<SecondMenuItem> subMenus;
   private TradeTabAdapter pagerAdapter;
   /**
    * Stays -1 unless the "FirstMenuItem" argument is given; the value 0 makes the first four pages
    * receive fixed page ids.
    */
   private int menuIndex = -1;
   MyViewPager viewPager;
   TabPageIndicator tabIndicator;
   private LinearLayout loginLayout;
   private LinearLayout addButton;
   /**
    * One page per sub-item, built in onActivityCreated; null until then, which makes the adapter
    * report zero pages.
    */
   BaseFragment[] fragments;
   private FirstMenuItem firstMenu;
   private android.support.v4.app.i fragmentManager;
   private String[] titles;
   /**
    * Last selected page that was not a link tab; link tabs send the pager back here after opening
    * their url.
    */
   int pendingPosition = 0;

   public TradeLiCaiFragment() {
   }

   /**
    * Resolves firstMenu only when the argument index lies inside the trade menu list; otherwise
    * firstMenu stays null and no pages are built later.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle arguments = this.getArguments();
      if(arguments != null) {
         this.menuIndex = arguments.getInt("FirstMenuItem", -1);
         List<FirstMenuItem> tradeMenu = MenuManager.getInstance().getTradeMenu();
         if(tradeMenu != null && this.menuIndex >= 0 && this.menuIndex < tradeMenu.size()) {
            this.firstMenu = tradeMenu.get(this.menuIndex);
         }
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The inflater is cloned with a MarketPageIndicator theme wrapper, so the inflated layout
      // takes its styling from that theme.
      this.contentView = inflater.cloneInContext(new ContextThemeWrapper(this.getActivity(), R.style.MarketPageIndicator)).inflate(R.layout.trade_licai_layout, container, false);
      this.viewPager = (MyViewPager)this.contentView.findViewById(R.id.market_pager);
      this.tabIndicator = (TabPageIndicator)this.contentView.findViewById(R.id.market_tab);
      this.tabIndicator.setIsOnlyShowWhite(true);
      this.tabIndicator.applyStyle();
      // Only the indicator's own settings are applied here; it is bound to the pager in
      // onActivityCreated, after the adapter exists.
      this.tabIndicator.setTabDisplayNumber(5);
      this.loginLayout = (LinearLayout)this.contentView.findViewById(R.id.trade_login_ll);
      this.addButton = (LinearLayout)this.contentView.findViewById(R.id.imageView_add);
      // The add button opens TradeOutsideScreen, passing a bundle with a login flag of 1, a null
      // gotoFlag and haveNoLoginSorHaveOne set to false.
      this.addButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            bundle.putInt("loginfragmentfalg", 1);
            bundle.putString("gotoFlag", null);
            bundle.putBoolean("haveNoLoginSorHaveOne", false);
            intent.putExtras(bundle);
            intent.setClass(TradeLiCaiFragment.this.getActivity(), TradeOutsideScreen.class);
            TradeLiCaiFragment.this.startActivity(intent);
         }
      });
      // Re-applies the inherited theme value now that tabIndicator and viewPager exist, because
      // setActivityCallback calls refreshTheme on the indicator.
      this.setActivityCallback(this.activityCallback);
      return this.contentView;
   }

   /**
    * Negative indexes are ignored; otherwise the index is remembered in currentIndex and the
    * indicator is moved to that tab if its view exists.
    */
   @Override
   public final void onResultReceived(int index, int extra) {
      if(index >= 0) {
         this.currentIndex = index;
         if(this.tabIndicator != null) {
            this.tabIndicator.setCurrentItem(index);
         }
      }

   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // The adapter uses the child manager, so the page fragments are nested inside this fragment;
      // at this point fragments may still be null and the adapter reports zero pages.
      this.fragmentManager = this.getChildFragmentManager();
      this.pagerAdapter = new TradeTabAdapter(this.fragmentManager);
      this.viewPager.setAdapter(this.pagerAdapter);
      // A limit of 4 keeps up to four pages on each side of the current one alive.
      this.viewPager.setOffscreenPageLimit(4);
      this.tabIndicator.setViewPagerScrollSmooth(false);
      this.tabIndicator.setViewPager(this.viewPager);
      if(this.viewPager != null) {
         // Pages are built only when the child manager is null or its e() returns false, and the
         // activity exists and is not finishing.
         if((this.fragmentManager == null || !this.fragmentManager.e()) && this.getActivity() != null && !this.getActivity().isFinishing()) {
            // A missing menu or one with no sub-items leaves the pager empty; only the stat report
            // and registration below still run.
            if(this.firstMenu != null && this.firstMenu.subnames != null && this.firstMenu.subnames.size() > 0) {
               int index;
               // Removes pages added for an earlier view of this fragment before building new ones
               if(this.fragments != null && this.fragmentManager != null && this.pagerAdapter != null) {
                  TradeTabAdapter adapter = this.pagerAdapter;
                  if(this.fragments != null && adapter.fragmentManager != null) {
                     m transaction = adapter.fragmentManager.a();

                     // Each non-null page in the old array is passed to a single transaction,
                     // which is then committed with c() and followed by b() on the manager, before
                     // the array is replaced below.
                     for(index = 0; index < this.fragments.length; ++index) {
                        if(this.fragments[index] != null) {
                           transaction.a(this.fragments[index]);
                        }
                     }

                     transaction.c();
                     adapter.fragmentManager.b();
                  }
               }

               this.subMenus = this.firstMenu.subnames;
               int count = this.subMenus.size();
               this.titles = new String[count];

               // Each title is taken from its sub-item's name, so titles[i] labels the page built
               // for subMenus.get(i).
               for(index = 0; index < count; ++index) {
                  this.titles[index] = this.subMenus.get(index).name;
               }

               this.fragments = new BaseFragment[this.titles.length];

               // The array is new, so every slot is still null and gets a page; the market manager
               // picks the fragment class from the sub-item.
               for(index = 0; index < this.fragments.length; ++index) {
                  if(this.fragments[index] == null) {
                     if(this.subMenus != null && this.subMenus.size() > 0 && index < this.subMenus.size() && this.subMenus.get(index) != null) {
                        SecondMenuItem item = this.subMenus.get(index);
                        this.fragments[index] = MarketManager.get().createFragmentByMarketType(item);
                        // Only for menuIndex 0, the first four pages get the fixed ids 116, 124,
                        // 125 and 126, set via setPageId on market pages or the pageId field on
                        // news lists; other page types keep their own ids.
                        if(this.menuIndex == 0 && index < 4) {
                           switch(index) {
                           case 0:
                              if(this.fragments[index] instanceof MarketBaseFragment) {
                                 ((MarketBaseFragment)this.fragments[index]).setPageId(116);
                              } else if(this.fragments[index] instanceof NewsListFragment) {
                                 ((NewsListFragment)this.fragments[index]).pageId = 116;
                              }
                              break;
                           case 1:
                              if(this.fragments[index] instanceof MarketBaseFragment) {
                                 ((MarketBaseFragment)this.fragments[index]).setPageId(124);
                              } else if(this.fragments[index] instanceof NewsListFragment) {
                                 ((NewsListFragment)this.fragments[index]).pageId = 124;
                              }
                              break;
                           case 2:
                              if(this.fragments[index] instanceof MarketBaseFragment) {
                                 ((MarketBaseFragment)this.fragments[index]).setPageId(125);
                              } else if(this.fragments[index] instanceof NewsListFragment) {
                                 ((NewsListFragment)this.fragments[index]).pageId = 125;
                              }
                              break;
                           case 3:
                              if(this.fragments[index] instanceof MarketBaseFragment) {
                                 ((MarketBaseFragment)this.fragments[index]).setPageId(126);
                              } else if(this.fragments[index] instanceof NewsListFragment) {
                                 ((NewsListFragment)this.fragments[index]).pageId = 126;
                              }
                           }
                        }
                     } else {
                        // A null sub-item still gets a MarketListScreenFragment so no slot in
                        // fragments is left null.
                        this.fragments[index] = MarketListScreenFragment.newInstance(null);
                     }
                  }
               }

               if(this.pagerAdapter != null) {
                  // The listener's b(int) runs on page selection; the two a(...) overrides are
                  // left empty.
                  this.viewPager.a(new ViewPager.e() {
                     @Override
                     public final void b(int position) {
                        if(TradeLiCaiFragment.this.subMenus != null && position < TradeLiCaiFragment.this.subMenus.size() && position >= 0 && TradeLiCaiFragment.this.subMenus.get(position) != null) {
                           // The key joins getVs(), countid and name in the same order as the
                           // red-point check further down, so a tab marked here matches the stored
                           // key that check later finds.
                           String key = MenuManager.getInstance().getVs() + TradeLiCaiFragment.this.subMenus.get(position).countid + TradeLiCaiFragment.this.subMenus.get(position).name;
                           // Only menuflag "3" badges are cleared on selection; a menuflag "2"
                           // badge stays shown.
                           if("3".equals(TradeLiCaiFragment.this.subMenus.get(position).menuflag)) {
                              RedPointManager.markStored(key);
                              TradeLiCaiFragment.this.tabIndicator.hideRedPoint(position);
                           }
                        }

                        // Market page types map to fixed counter ids, the same table as in
                        // reportTabStat, and MarketHSFragment and MarketHSPlateFragment share one
                        // id; any other page counts its sub-item's countid.
                        if(TradeLiCaiFragment.this.fragments[position] instanceof MarketHSFragment) {
                           Functions.statisticsCount("", 1246);
                        } else if(TradeLiCaiFragment.this.fragments[position] instanceof MarketPlateFragment) {
                           Functions.statisticsCount("", 1384);
                        } else if(TradeLiCaiFragment.this.fragments[position] instanceof MarketMoreFragment) {
                           Functions.statisticsCount("", 1250);
                        } else if(TradeLiCaiFragment.this.fragments[position] instanceof MarketGlobalFragment) {
                           Functions.statisticsCount("", 1249);
                        } else if(TradeLiCaiFragment.this.fragments[position] instanceof MarketIndexFragment) {
                           Functions.statisticsCount("", 20000);
                        } else if(TradeLiCaiFragment.this.fragments[position] instanceof MarketUSFragment) {
                           Functions.statisticsCount("", 1248);
                        } else if(TradeLiCaiFragment.this.fragments[position] instanceof MarketHKFragment) {
                           Functions.statisticsCount("", 1247);
                        } else if(TradeLiCaiFragment.this.fragments[position] instanceof MarketHSPlateFragment) {
                           Functions.statisticsCount("", 1246);
                        } else if(TradeLiCaiFragment.this.subMenus != null && position < TradeLiCaiFragment.this.subMenus.size() && TradeLiCaiFragment.this.subMenus.get(position) != null) {
                           SecondMenuItem item = TradeLiCaiFragment.this.subMenus.get(position);
                           // Link tabs open their url and then switch back to the previous page
                           if(3 == item.type) {
                              StockNavigator.navigate(TradeLiCaiFragment.this.getActivity(), null, item.urlPath, null);
                              // Replacing position with pendingPosition keeps the final assignment
                              // from moving pendingPosition onto the link tab. For example, on
                              // page 1, choosing link tab 3 opens the url, leaves pendingPosition
                              // at 1, and 500 ms later the pager returns to page 1.
                              position = TradeLiCaiFragment.this.pendingPosition;
                              TradeLiCaiFragment.this.viewPager.postDelayed(new Runnable() {
                                 @Override
                                 public final void run() {
                                    TradeLiCaiFragment.this.viewPager.setCurrentItem(TradeLiCaiFragment.this.pendingPosition);
                                 }
                              }, 500L);
                           } else if(4 == item.type) {
                              String[] parts = StockNavigator.parseUrl(item.urlPath, "");
                              // A type 4 item acts as a link only when the first part parsed from
                              // its url is "0"; otherwise it is kept as an ordinary page and
                              // becomes the new pendingPosition.
                              if(parts != null && parts.length > 0 && "0".equals(parts[0])) {
                                 StockNavigator.navigate(TradeLiCaiFragment.this.getActivity(), null, item.urlPath, null);
                                 position = TradeLiCaiFragment.this.pendingPosition;
                                 TradeLiCaiFragment.this.viewPager.postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                       TradeLiCaiFragment.this.viewPager.setCurrentItem(TradeLiCaiFragment.this.pendingPosition);
                                    }
                                 }, 500L);
                              }
                           }

                           // The countid is counted for link tabs as well as ordinary pages of
                           // this kind.
                           Functions.statisticsCount("", item.countid);
                        }

                        // Records the page just kept, so the next link tab knows which page to
                        // return to.
                        TradeLiCaiFragment.this.pendingPosition = position;
                     }

                     @Override
                     public final void a(int state) {
                     }

                     @Override
                     public final void a(int position, float offset, int offsetPixels) {
                     }
                  });
               }

               if(this.pagerAdapter != null) {
                  this.pagerAdapter.c();
               }

               // Layout, redraw and notifyDataSetChanged make the pager and the indicator pick up
               // the page count and titles now that the arrays are filled.
               this.viewPager.requestLayout();
               this.viewPager.postInvalidate();
               if(this.tabIndicator != null) {
                  this.tabIndicator.notifyDataSetChanged();
               }

               if(this.subMenus != null && this.tabIndicator != null) {
                  // The scan stops at the first null sub-item. A menuflag of "2" always shows a
                  // badge, while "3" shows one only until its key has been stored by selecting
                  // that tab.
                  for(int menuPos = 0; menuPos < this.subMenus.size() && this.subMenus.get(menuPos) != null; ++menuPos) {
                     if("2".equals(this.subMenus.get(menuPos).menuflag)) {
                        this.tabIndicator.showRedPoint(menuPos, 2);
                     } else if("3".equals(this.subMenus.get(menuPos).menuflag)) {
                        if(!RedPointManager.isStored(15, MenuManager.getInstance().getVs() + this.subMenus.get(menuPos).countid + this.subMenus.get(menuPos).name)) {
                           this.tabIndicator.showRedPoint(menuPos, 3);
                        } else {
                           this.tabIndicator.hideRedPoint(menuPos);
                        }
                     }
                  }
               }

               // Applies an index that onResultReceived set before the pages existed, passing it
               // to a(...) with false only when it differs from the pager's current item and lies
               // inside fragments.
               if(this.currentIndex != this.viewPager.getCurrentItem() && this.fragments != null && this.currentIndex >= 0 && this.currentIndex < this.fragments.length) {
                  this.viewPager.a(this.currentIndex, false);
               }
            }
         }
      }

      // Reports the first page once, even if no pages were built, since reportTabStat checks that
      // fragments exists and that the index is in range.
      this.reportTabStat(0);
      // Registration is paired with the unregister call in onDestroyView, so page-select events
      // reach this fragment only while its view exists.
      ObserverRegistry.register(this);
   }

   @Override
   public void onDestroyView() {
      ObserverRegistry.unregister(this);
      super.onDestroyView();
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
    * Refreshes only the page on screen: home pages via refreshHome, market pages via refresh, any
    * other BaseFragment via its own onLoadingEnd.
    */
   @Override
   public final void onLoadingEnd() {
      super.onLoadingEnd();
      if(this.viewPager != null && this.pagerAdapter != null && this.fragments != null) {
         int current = this.viewPager.getCurrentItem();
         if(current >= 0 && current < this.fragments.length) {
            BaseFragment fragment = this.fragments[current];
            if(fragment instanceof HomeViewFragment) {
               ((HomeViewFragment)fragment).refreshHome();
            } else if(fragment instanceof MarketBaseFragment) {
               ((MarketBaseFragment)fragment).refresh();
            } else if(fragment instanceof BaseFragment) {
               fragment.onLoadingEnd();
            }
         }
      }

   }

   /**
    * Only the current page has its requests stopped; other pages kept alive by the offscreen limit
    * are left as they are.
    */
   @Override
   public final void stopRequests() {
      super.stopRequests();
      if(this.viewPager != null && this.fragments != null) {
         int current = this.viewPager.getCurrentItem();
         if(current >= 0 && current < this.fragments.length) {
            this.fragments[current].stopRequests();
         }
      }

   }

   /**
    * Restarts requests on the current page only and reports that page's counter, so each return to
    * this screen counts the shown tab once.
    */
   @Override
   public final void startRequests() {
      super.startRequests();
      if(this.viewPager != null && this.fragments != null) {
         int current = this.viewPager.getCurrentItem();
         if(current >= 0 && current < this.fragments.length) {
            this.fragments[current].startRequests();
            this.reportTabStat(current);
         }
      }

   }

   /**
    * Any non-null theme refreshes the indicator. BLACK and WHITE also store the value and set the
    * pager background, and the current page receives the same theme.
    */
   @Override
   public final void setActivityCallback(LookFace lookFace) {
      super.setActivityCallback(lookFace);
      if(lookFace != null && this.getActivity() != null) {
         this.tabIndicator.refreshTheme();
         switch(lookFace) {
         case BLACK:
            this.activityCallback = LookFace.BLACK;
            if(this.viewPager != null) {
               this.viewPager.setBackgroundColor(this.getActivity().getResources().getColor(R.color.theme_black_market_bg));
            }
            break;
         case WHITE:
            this.activityCallback = LookFace.WHITE;
            if(this.viewPager != null) {
               this.viewPager.setBackgroundColor(this.getActivity().getResources().getColor(R.color.theme_white_market_bg));
            }
         }

         if(this.viewPager != null && this.fragments != null) {
            int current = this.viewPager.getCurrentItem();
            if(current >= 0 && current < this.fragments.length) {
               this.fragments[current].setActivityCallback(lookFace);
               // A visible advert page has its advert flag reset with setAdvertShown(false) after
               // a theme change.
               if(this.fragments[current] instanceof AdvertBaseFragment && this.fragments[current].isVisible()) {
                  ((AdvertBaseFragment)this.fragments[current]).setAdvertShown(false);
               }
            }
         }
      }

   }

   @Override
   public final void onTextEvent(String text, int value) {
   }

   /**
    * Reports a counter for the page at position: market page types use fixed ids, and any other
    * page uses its sub-item's countid when one exists.
    */
   private void reportTabStat(int position) {
      if(this.fragments != null && position >= 0 && position < this.fragments.length) {
         if(this.fragments[position] instanceof MarketHSFragment) {
            Functions.statisticsCount("", 1246);
         } else if(this.fragments[position] instanceof MarketPlateFragment) {
            Functions.statisticsCount("", 1384);
         } else if(this.fragments[position] instanceof MarketMoreFragment) {
            Functions.statisticsCount("", 1250);
         } else if(this.fragments[position] instanceof MarketGlobalFragment) {
            Functions.statisticsCount("", 1249);
         } else if(this.fragments[position] instanceof MarketIndexFragment) {
            Functions.statisticsCount("", 20000);
         } else if(this.fragments[position] instanceof MarketUSFragment) {
            Functions.statisticsCount("", 1248);
         } else if(this.fragments[position] instanceof MarketHKFragment) {
            Functions.statisticsCount("", 1247);
         } else if(this.fragments[position] instanceof MarketHSPlateFragment) {
            Functions.statisticsCount("", 1246);
         } else {
            if(this.subMenus != null && position < this.subMenus.size() && this.subMenus.get(position) != null) {
               Functions.statisticsCount("", this.subMenus.get(position).countid);
            }

         }
      }
   }

   /**
    * Builds the tag a page is looked up by; for example, viewId 7 and itemId 2 give
    * "android:switcher:7:2".
    */
   private static String makeFragmentTag(int viewId, long itemId) {
      return "android:switcher:" + viewId + ":" + itemId;
   }

   /**
    * Serves pages from the outer fragments array and titles through one lazily created transaction
    * that commitTransactions commits and clears, and tracks which page is current to switch its
    * menu and visible-hint flags.
    */
   private final class TradeTabAdapter extends android.support.v4.app.l implements IndexResolver {
      /**
       * Opened on first need by either a(...) override and shared by every page added until
       * commitTransactions runs.
       */
      private m currentTransaction = null;
      private Fragment currentFragment = null;
      android.support.v4.app.i fragmentManager;

      public TradeTabAdapter(android.support.v4.app.i manager) {
         super(manager);
         this.fragmentManager = manager;
      }

      @Override
      public final Fragment a(int position) {
         // Returns the shared page directly, so the adapter never creates fragments itself;
         // position must be within fragments.
         return TradeLiCaiFragment.this.fragments[position];
      }

      @Override
      public final int b() {
         // Zero while fragments is null, so the pager shows nothing until onActivityCreated has
         // built the pages.
         return TradeLiCaiFragment.this.fragments == null?0:TradeLiCaiFragment.this.fragments.length;
      }

      @Override
      public final Object a(ViewGroup container, int position) {
         if(this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.a();
         }

         long itemId = position;
         // Reuses a page fragment already attached under the pager's tag
         String tag = makeFragmentTag(container.getId(), itemId);
         // When the lookup by tag returns null, the page from fragments is handed to the
         // transaction together with the container id and the same tag, so a later call for that
         // position finds it.
         Fragment fragment = this.fragmentManager.a(tag);
         if(fragment == null) {
            fragment = this.a(position);
            this.currentTransaction.a(container.getId(), fragment, makeFragmentTag(container.getId(), itemId));
         }

         // Any page that is not the current one starts with its menu hidden and its user-visible
         // hint off; setCurrentFragment turns them on when it is selected.
         if(fragment != this.currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
         }

         return fragment;
      }

      /**
       * Only makes sure a transaction exists; no page is taken out here, so pages stay attached
       * once added.
       */
      @Override
      public final void a(ViewGroup container, int position, Object object) {
         if(this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.a();
         }

      }

      @Override
      public final int b(Object object) {
         // Returns -2 for every object.
         return -2;
      }

      @Override
      public final CharSequence c(int position) {
         // An empty string stands in when titles is null or empty, or when position falls outside
         // it.
         return TradeLiCaiFragment.this.titles != null && TradeLiCaiFragment.this.titles.length != 0 && position >= 0 && position < TradeLiCaiFragment.this.titles.length?TradeLiCaiFragment.this.titles[position]:"";
      }

      @Override
      public final long b(int position) {
         // The item id is the position itself, so the tag for a position stays the same across
         // rebuilds.
         return position;
      }

      @Override
      public final int resolveIndex(int position) {
         if(TradeLiCaiFragment.this.fragments != null) {
            BaseFragment[] pages = TradeLiCaiFragment.this.fragments;
         }

         return 0;
      }

      @Override
      public final void setCurrentFragment(Object object) {
         Fragment fragment = (Fragment)object;
         // Moves the menu and user-visible flags from the old current page to the new one; calling
         // again with the same page changes nothing, and null just clears the old page.
         if(fragment != this.currentFragment) {
            if(this.currentFragment != null) {
               this.currentFragment.setMenuVisibility(false);
               this.currentFragment.setUserVisibleHint(false);
            }

            if(fragment != null) {
               fragment.setMenuVisibility(true);
               fragment.setUserVisibleHint(true);
            }

            this.currentFragment = fragment;
         }

      }

      @Override
      public final void a(ViewGroup container) {
      }

      /**
       * Does nothing when no transaction is open. Otherwise it commits with c(), clears the field
       * so the next page opens a fresh transaction, and calls b() on the manager.
       */
      @Override
      public final void commitTransactions() {
         if(this.currentTransaction != null) {
            this.currentTransaction.c();
            this.currentTransaction = null;
            this.fragmentManager.b();
         }

      }

      @Override
      public final boolean a(View view, Object object) {
         return ((Fragment)object).getView() == view;
      }
   }
}
