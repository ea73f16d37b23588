/*
 * Shows a stock's news in three swipeable pages whose tab buttons are highlighted to match the
 * current page. onCreate reads the stock code and model settings from the arguments, and
 * onCreateView wires the buttons, the ViewPager and its TabPagerAdapter. The adapter builds each
 * page as a NewsListFragment whose URL comes from buildNewsUrl, then adds or reattaches it in one
 * pending transaction that is committed in a(). a(Object) records the page now showing in
 * currentFragment. The loading, request, visibility and content-view calls are passed on to that
 * page.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.network.UrlConstants;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.Functions;

// 咨讯页面
public class NewsStockTabFragment extends AdvertBaseFragment implements View.OnClickListener {
    /**
     * The left, middle and right buttons stand for pages 0, 1 and 2, in both onClick and
     * selectTab.
     */
    private TextView leftButton;
    private TextView middleButton;
    private TextView rightButton;
    /**
     * The two tab layouts and the divider lines are recolored only by setActivityCallback.
     */
    private View tabLayoutOuter;
    private View tabLayoutInner;
    private View divLine1,divLine2;
    /**
     * Read from the arguments in onCreate. modelType and modelCode pick the URL base in
     * buildNewsUrl, while this stockCode is used only for the statistic calls.
     */
    private String stockCode;
    private int modelType;
    private String modelCode;
    /**
     * Its length is the page count returned by getCount, and its order matches the button order.
     */
    private String[] titles = new String[]{"全部","公告","研报"};
    private ViewPager viewPager;
    /**
     * Set by onPageSelected, checked against 0..2 before forwarding, and reapplied by
     * setActivityCallback after a theme change.
     */
    int currentPosition=0;
    private LayoutInflater inflater;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments, since getArguments() is used without a null
        // check.
        stockCode = getArguments().getString("stockCode");
        modelType = getArguments().getInt("modelType");
        modelCode = getArguments().getString("modelCode");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater=inflater;
        View view = inflater.inflate(R.layout.news_stock_tab_fragment, container, false);
        leftButton = (TextView) view.findViewById(R.id.left_btn);
        middleButton = (TextView) view.findViewById(R.id.middle_btn);
        rightButton = (TextView) view.findViewById(R.id.right_btn);
        viewPager=(ViewPager)view.findViewById(R.id.slidingtab_viewpager);
        tabLayoutOuter=view.findViewById(R.id.zixun_tab_ll_out);
        tabLayoutInner=view.findViewById(R.id.zixun_tab_ll_in);
        divLine1=view.findViewById(R.id.div_line1);
        divLine2=view.findViewById(R.id.div_line2);
        leftButton.setOnClickListener(this);
        middleButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Pages go into the activity's fragment manager, tagged by container id, position and
        // code, so they can be found again across detach and attach.
        FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
        viewPager.setAdapter(new TabPagerAdapter(fragmentManager));
        // Both swipes and button clicks end in onPageSelected, so the tab colors follow the page
        // either way.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition=position;
                selectTab(currentPosition);
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });
        // ViewPager does not report the initial page through onPageSelected, so the first tab is
        // highlighted here.
        selectTab(0);
        // Runs after the view fields are assigned, which setActivityCallback needs; a null
        // activityCallback leaves the default colors.
        setActivityCallback(activityCallback);
        return view;
    }
    @Override
    public final void onLoadingEnd() {
        // The cast holds because instantiateItem only creates NewsListFragment pages.
        if (currentPosition >= 0 && currentPosition < 3) {
            ((NewsListFragment)((TabPagerAdapter) viewPager.getAdapter()).currentFragment).onLoadingEnd();
        }
        super.onLoadingEnd();
    }
    @Override
    public final void startRequests() {
        super.startRequests();
        if (currentPosition >= 0 && currentPosition < 3) {
            ((NewsListFragment)((TabPagerAdapter) viewPager.getAdapter()).currentFragment).startRequests();
        }
    }
    @Override
    public final void onVisibilityChanged(boolean visible) {
        ((NewsListFragment)((TabPagerAdapter) viewPager.getAdapter()).currentFragment).onVisibilityChanged(visible);
    }
    // 返回当前页的根视图
    @Override
    public final View getContentView() {
        View contentView = null;
        // Gives the root view of the page currently shown, not this fragment's own layout.
        contentView = ((NewsListFragment)((TabPagerAdapter) viewPager.getAdapter()).currentFragment).rootView;
        return contentView;
    }
    @Override
    public void onClick(View v) {
        // setCurrentItem leads to onPageSelected, which updates currentPosition and the colors.
        int id = v.getId();
        if(id == R.id.left_btn) {
            viewPager.setCurrentItem(0);
        } else if(id == R.id.middle_btn) {
            viewPager.setCurrentItem(1);
        } else if(id == R.id.right_btn) {
            viewPager.setCurrentItem(2);
        }
    }
    public final void selectTab(int position) {
        // Reads the global look setting, not a parameter, and picks one of two palettes: accent
        // for the chosen tab, gray for the others. A position outside 0..2 leaves the colors
        // unchanged.
        if (AppConfig2.getInstance().lookFace == LookFace.BLACK) {
            if(position == 0) {
                leftButton.setTextColor(0xFF2C8CE7);
                middleButton.setTextColor(0xFF7D7D7D);
                rightButton.setTextColor(0xFF7D7D7D);
            }else if(position == 1) {
                leftButton.setTextColor(0xFF7D7D7D);
                middleButton.setTextColor(0xFF2C8CE7);
                rightButton.setTextColor(0xFF7D7D7D);
            }
            else if(position == 2) {
                leftButton.setTextColor(0xFF7D7D7D);
                middleButton.setTextColor(0xFF7D7D7D);
                rightButton.setTextColor(0xFF2C8CE7);
            }
        } else {
            if(position == 0) {
                leftButton.setTextColor(0xFF3E6AC5);
                middleButton.setTextColor(0xFF666666);
                rightButton.setTextColor(0xFF666666);
            } else if(position == 1) {
                leftButton.setTextColor(0xFF666666);
                middleButton.setTextColor(0xFF3E6AC5);
                rightButton.setTextColor(0xFF666666);
            } else if(position == 2) {
                leftButton.setTextColor(0xFF666666);
                middleButton.setTextColor(0xFF666666);
                rightButton.setTextColor(0xFF3E6AC5);
            }
        }
    }

    @Override
    public final void setActivityCallback(LookFace lookFace) {
        super.setActivityCallback(lookFace);
        // With null, nothing is recolored. Other values only skip the background change, but the
        // text colors are still refreshed.
        if(lookFace != null){
            switch (lookFace) {
                case BLACK:
                    divLine1.setBackgroundColor(0xFF3A393E);
                    divLine2.setBackgroundColor(0xFF3A393E);
                    tabLayoutOuter.setBackgroundColor(0x00000000);
                    tabLayoutInner.setBackgroundResource(R.drawable.news_stock_tab_black_bg);
                    break;
                case WHITE:
                    divLine1.setBackgroundColor(0xFFD6D6D6);
                    divLine2.setBackgroundColor(0xFFD6D6D6);
                    tabLayoutOuter.setBackgroundColor(0xFFF3F3F7);
                    tabLayoutInner.setBackgroundResource(R.drawable.news_stock_tab_white_bg);
                    break;
            }
            // Reapplies the tab text colors under the look that was just set.
            selectTab(currentPosition);
        }
    }
    // 构造资讯页面url
    public final String buildNewsUrl(String stockCode,String type) {
        // Needs a code of at least two characters, or substring throws. For example, with code
        // "XY123456" and no fund type, the parts are "XY", "56" and "123456".
        String url="";
        // For these fund model types the type argument is ignored and the URL always ends in
        // /jjgg/1.json, for example ipadFundUrl + "/56/123456/jjgg/1.json".
        if(modelType == 2 || modelType == 10|| modelType == 11|| modelType == 42){
            url = new StringBuilder(UrlConstants.ipadFundUrl).append("/")
                    .append(stockCode.substring(stockCode.length()-2)).append("/")
                    .append(stockCode.substring(2)).append("/jjgg/1.json").toString();
        } else{
            // 其他类型
            if (Functions.getMarketType(modelCode) == 4) {
                // The first two characters are appended straight after the base with no slash
                // between them.
                url = new StringBuilder(UrlConstants.ipadNewsUrl).append(
                        stockCode.substring(0,2)).append("/")
                        .append(stockCode.substring(stockCode.length()-2)).append("/")
                        .append(stockCode.substring(2)).append("/").append(type).toString();
            } else {
                // Traced with "XY123456" and type "list/1.json", this gives ipadStockDataUrl +
                // "XY/56/123456/list/1.json".
                url = new StringBuilder(UrlConstants.ipadStockDataUrl).append(
                        stockCode.substring(0,2)).append("/")
                        .append(stockCode.substring(stockCode.length()-2)).append("/")
                        .append(stockCode.substring(2)).append("/").append(type).toString();
            }
        }
        return url;
    }

    /**
     * Keeps page fragments alive by detaching rather than removing them. Adds and attaches are
     * collected in one transaction until a() commits it.
     */
    public final class TabPagerAdapter extends PagerAdapter {
        /**
         * Shared by instantiateItem and destroyItem, and reset to null only after a() commits it.
         */
        private FragmentTransaction transaction = null;
        private FragmentManager fragmentManager;
        /**
         * Null until a(Object) first runs, and read by the outer fragment's forwarding methods.
         */
        Fragment currentFragment = null;
        public TabPagerAdapter(FragmentManager fragmentManager){
            this.fragmentManager=fragmentManager;
        }
//        获取标题名称
        @Override
        public final CharSequence getPageTitle(int position) {
            return titles[position];
        }
//        获取页卡对象
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Started lazily, so several pages created in one pass share a single commit.
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            // Using the position as the id keeps each page's tag stable, so the lookup below finds
            // the same page again.
            long itemId = position;
            // The tag depends on the container id, the page position and the code, so a page that
            // was detached comes back as the same fragment instead of a new one.
            String name = makeFragmentName(container.getId(), itemId) + ":" + arguments.getString("code");
            final Fragment cartFragment1 = fragmentManager.findFragmentByTag(name);
            Fragment cartFragment=cartFragment1;
            if (cartFragment1 != null) {
                transaction.attach(cartFragment1);
            }
            else {
                String url = "";
                String extraCode = "";
                // Each page differs only in its URL suffix. Pages 1 and 2 also send a statistic,
                // but only when a new fragment is built, not when one is reattached.
                if(position == 0){ // 全部
                    extraCode = arguments.getString("code");
                    url = buildNewsUrl(extraCode,"list/1.json");
                    cartFragment = NewsListFragment.newInstance(url,"",extraCode);
                }else if(position == 1){ // 公告
                    extraCode = arguments.getString("code");
                    url=buildNewsUrl(extraCode,"gsgg/1.json");
                    Functions.sendStatistic(stockCode, 1412);// 统计公告
                    cartFragment = NewsListFragment.newInstance(url,"",extraCode);
                }else if(position == 2){ // 研报
                    extraCode = arguments.getString("code");
                    url = buildNewsUrl(extraCode,"yjbg/1.json");
                    Functions.sendStatistic(stockCode, 1413);// 统计研报
                    cartFragment = NewsListFragment.newInstance(url,"",extraCode);
                }
                // New pages start hidden, and a(Object) later marks the current page visible.
                if (cartFragment != null) {
                    cartFragment.setMenuVisibility(false);
                    cartFragment.setUserVisibleHint(false);
                }
                // The tag is what findFragmentByTag matches the next time this position is built.
                transaction.add(container.getId(), cartFragment,name);
            }
            return cartFragment;
        }

        /**
         * For example, container id 5 and position 1 give "android:switcher:5:1", to which
         * instantiateItem appends ":" and the code.
         */
        private String makeFragmentName(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id;
        }
//        销毁页卡对象
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            // A detached fragment stays in the manager under its tag, so instantiateItem
            // reattaches it instead of building a new one.
            transaction.detach((Fragment) object);
        }

        // 切换当前页
        @Override
        public final void a(Object object) {
            final Fragment mCurrentFragment = (Fragment) object;
            // Flags change only when the primary page really changes: the old page is hidden
            // before the new one is shown.
            if (mCurrentFragment != currentFragment) {
                if (currentFragment != null) {
                    currentFragment.setMenuVisibility(false);
                    currentFragment.setUserVisibleHint(false);
                }
                if (mCurrentFragment != null) {
                    mCurrentFragment.setMenuVisibility(true);
                    mCurrentFragment.setUserVisibleHint(true);
                }
                this.currentFragment = mCurrentFragment;
            }
        }

        // 提交挂起的事务
        @Override
        public final void a() {
            // Runs the committed work at once, so added or attached pages have their views for
            // isViewFromObject.
            if (transaction != null) {
                transaction.commit();
                transaction = null;
                fragmentManager.executePendingTransactions();
            }
        }
        //    判断视图是否属于对象
        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // A page is matched to its view by comparing the fragment's root view.
            return ((Fragment) object).getView() == view;
        }
        //    获取页卡数量
        @Override
        public final int getCount() {
            if (titles == null) {
                return 0;
            }
            return titles.length;
        }
        @Override
        public final void startUpdate(ViewGroup container) {
        }
    }
}
