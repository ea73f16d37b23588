/*
 * Base screen for trade pages that shows a row of tabs above a ViewPager of fragments. init builds
 * the views and trims the tab names to at most four, with the fourth becoming "更多" and the rest
 * kept in extraTabNames. It then asks the subclass for one fragment per shown tab, and only when
 * the counts match does it wire a MagicIndicator navigator and a FragmentPagerAdapter together.
 * Page selection updates currentIndex, rebuilds the header through configureHeader, calls
 * onTabChanged and starts data requests on known fragment types. The header's right button opens
 * either a margin extension note or a shareholder account picker, depending on the current page.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.network.request.TradeRequest;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundAccountQueryFragment;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundCompanyFragment;
import com.android.dazhihui.ui.delegate.screen.margin.MarginContractExtensionEntrust;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConBondEntrustOneKey;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockTwoMainActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.OneKeyStock;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.ExclusiveCheckListener;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.StockSaveListener;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.fragment.WarnFragment;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.magicIndicator.util.UIUtil;
import com.android.dazhihui.ui.widget.magicIndicator.util.ViewPagerHelper;
import com.android.dazhihui.ui.widget.magicIndicator.view.ColorTransitionPagerTitleView;
import com.android.dazhihui.ui.widget.magicIndicator.view.BadgeAnchor;
import com.android.dazhihui.ui.widget.magicIndicator.view.BadgePagerTitleView;
import com.android.dazhihui.ui.widget.magicIndicator.view.BadgeRule;
import com.android.dazhihui.ui.widget.magicIndicator.view.CommonNavigator;
import com.android.dazhihui.ui.widget.magicIndicator.view.CommonNavigatorAdapter;
import com.android.dazhihui.ui.widget.magicIndicator.view.IPagerIndicator;
import com.android.dazhihui.ui.widget.magicIndicator.view.IPagerTitleView;
import com.android.dazhihui.ui.widget.magicIndicator.view.LinePagerIndicator;
import com.android.dazhihui.ui.widget.magicIndicator.view.MagicIndicator;
import com.android.dazhihui.ui.widget.magicIndicator.view.SimplePagerTitleView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 交易的TAB切换页面的基类
 */
public abstract class TradeTabBaseActivity extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    protected DzhHeader header;
    private FrameLayout contentLayout;// 内容布局

    MagicIndicator magicIndicator;
    CommonNavigatorAdapter navigatorAdapter;
    ViewPager viewPager;
    FragmentPagerAdapter pagerAdapter;
    /**
     * Shown tab names, filled lazily by getTabNames; when there are more than four, init replaces
     * them with the trimmed four-name array.
     */
    String[] tabNames;// 标签的名称
    /**
     * Number of shown tabs, at most 4 after init; init needs exactly this many fragments from
     * initFragments.
     */
    int tabCount;
    ArrayList<Fragment> fragments;
    /**
     * Index of the selected tab, set both on title clicks and on page selection before
     * onTabChanged runs.
     */
    protected int currentIndex;

    // --------条目过多用，额外的需要放入“更多”中的条目名
    /** 额外放在“更多”（即切换页签最后一个）中的条目名*/
    protected ArrayList<String> extraTabNames = new ArrayList<>();

    /** 指示器样式*/
    protected int indicatorMode = 0;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initViews();

        // getTabNames still returns the full resource array here, so the count covers every name.
        // Example: six names A to F give tabNames [A, B, C, 更多], extraTabNames [D, E, F] and
        // tabCount 4, while exactly four names are kept unchanged.
        tabCount = getTabNames().length;
        if (tabCount > 4) {
            // Taken before tabNames is replaced on the next line, so this list holds the full
            // array.
            List<String> nameList = Arrays.asList(getTabNames());
            tabNames = new String[4];//多余的四个以后都是收在“更多”里面
            for (int i = 0; i < 3; i++) {
                tabNames[i] = nameList.get(i);
            }
            tabNames[3] = "更多";
            extraTabNames.addAll(nameList.subList(3, tabCount));
            tabCount = 4;
        }

        if (tabCount == 1) {//只有一个tab，不显示磁性指示器
            findViewById(R.id.magic_indicator).setVisibility(View.GONE);
            findViewById(R.id.divide_line).setVisibility(View.GONE);
            findViewById(R.id.divide_line1).setVisibility(View.GONE);
        }

        fragments = new ArrayList<Fragment>();

        // If the subclass adds no fragments, or a count different from tabCount, preLoaded becomes
        // false. The error is logged and neither the navigator nor the pager adapter is installed,
        // so no tab pages appear.
        boolean preLoaded = true;//标记子页面是否与标签数一致
        initFragments(fragments);
        if (fragments == null || fragments.isEmpty() || fragments.size() != tabCount) {
            preLoaded = false;
            Functions.logError();
        }

        if (preLoaded) {
            CommonNavigator navigatorView = new CommonNavigator(this);
            navigatorAdapter = new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return tabNames == null ? 0 : tabNames.length;
                }// tab总数

                @Override
                public IPagerTitleView getTitleView(final Context context, final int position) {// 每个tab的view
                    final BadgePagerTitleView titleView = new BadgePagerTitleView(context);// 返回的就是这个
                    SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);// 每个tab不同的view
                    simplePagerTitleView.setText(tabNames[position]);
                    simplePagerTitleView.setNormalColor(getResources().getColor(R.color.gray));// 正常状态下颜色
                    simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.bule_color));// 选择时颜色
                    // Each title gets an equal share of the screen width; for example, 1080 px
                    // over four tabs gives 270 px.
                    simplePagerTitleView.setWidth(AppConfig2.getInstance().screenWidth / tabNames.length);
                    simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A click on the page that is already current does not change the
                            // ViewPager item, so no onPageSelected arrives; onTabChanged is called
                            // here for that case instead.
                            currentIndex = position;
                            boolean reselected = viewPager.getCurrentItem() == position;
                            magicIndicator.onPageSelected(position);// 第一种切换方式
                            viewPager.setCurrentItem(position);// 第二种切换方式
                            if (reselected) {
                                onTabChanged();
                            }
                        }
                    });
                    titleView.setInnerPagerTitleView(simplePagerTitleView);

                    /* 可转债页签按配置显示小红点 */
                    for (int i = 0; i < tabCount; i++) {
                        if (position == i && getTabNames()[i].equals(getResources().getString(R.string.ConvertibleBondMenu_KZZSG))) {
                            if (fragments.get(position) instanceof ConBondEntrustOneKey) {
                                if (TradeSession.getConfigInt("" + TradeSession.userId, TradeConstants.CONVERTIBLE_BOND_BADGE_KEY) == 1) {
                                    ((ConBondEntrustOneKey) fragments.get(position)).callback = new ConBondEntrustOneKey.OneKeyCallback() {
                                        // The red dot is attached only when the fragment calls
                                        // this callback. It sits at the title's right edge,
                                        // shifted 2 dp left, and at its top.
                                        @Override
                                        public void onComplete() {
                                            ImageView badgeImageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.simple_red_dot_badge_layout,
                                                    null);
                                            titleView.setBadgeView(badgeImageView);
                                            titleView.setXBadgeRule(new BadgeRule(BadgeAnchor.RIGHT,// 相对右边
                                                    -UIUtil.dip2px(context, 2.0)));// 相对X坐标的偏移量
                                            titleView.setYBadgeRule(new BadgeRule(BadgeAnchor.TOP,// 相对顶部
                                                    0));// 相对Y坐标的偏移量
                                        }
                                    };
                                }
                            }
                            break;
                        }
                    }

                    titleView.setAutoCancelBadge(false);// 设置为false使小红点不自动消失
                    return titleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {// 底部横线
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    // indicatorMode is handed straight to the line indicator; only mode 2 also
                    // gets a fixed line width of 20 dp.
                    indicator.setMode(indicatorMode);
                    indicator.setRoundRadius(5.0F);
                    if (indicatorMode == 2) {
                        indicator.setLineWidth(UIUtil.dip2px(context, 20.0));
                    }
                    indicator.setColors(getResources().getColor(R.color.bule_color));// 指示器颜色
                    return indicator;
                }
            };
            navigatorView.setAdapter(navigatorAdapter);

            magicIndicator.setNavigator(navigatorView);
            // Binding lets page scrolls and selections drive the indicator's position.
            ViewPagerHelper.bind(magicIndicator, viewPager);// 与ViewPager绑定

            pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // Positions outside the list yield null, which the callers below check before
                    // use.
                    return position >= 0 && position < fragments.size() ? fragments.get(position) : null;
                }

                @Override
                public int getCount() {
                    return fragments.size();
                }
            };
            viewPager.setAdapter(pagerAdapter);
            // An offscreen limit equal to the page count keeps every page's fragment alive while
            // switching tabs.
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int position) {
                }

                @Override
                public void onPageSelected(int position) {// 选择时
                    // 可转债页签选中时去掉小红点并重置标记
                    if (navigatorAdapter != null && getTabNames()[position].equals(getResources().getString(R.string.ConvertibleBondMenu_KZZSG))) {
                        // getTitleView builds a new title view on each call. The stored flag is
                        // then set to "0" and the navigator's observers are notified, so title
                        // views built afterwards no longer register the badge callback.
                        if (navigatorAdapter.getTitleView(TradeTabBaseActivity.this, position) instanceof BadgePagerTitleView) {
                            BadgePagerTitleView badgePagerTitleView = (BadgePagerTitleView) navigatorAdapter.getTitleView(TradeTabBaseActivity.this, position);
                            badgePagerTitleView.setBadgeView(null);
                        }
                        TradeSession.setConfig("" + TradeSession.userId, TradeConstants.CONVERTIBLE_BOND_BADGE_KEY, "0");
                        navigatorAdapter.dataSetObservable.notifyChanged();
                    }
                    //切换页面后重绘标题栏
                    currentIndex = position;
                    // header.setup calls back into configureHeader, which reads the newly current
                    // page to choose the right-hand control.
                    header.setup(TradeTabBaseActivity.this, TradeTabBaseActivity.this);
                    onTabChanged();

                    // TradeTabViewBaseFragment instances are skipped here because they load
                    // through their own visibility handling. Fund company, fund account query and
                    // warning pages each get their own refresh call.
                    Fragment fragment = pagerAdapter.getItem(position);
                    if (fragment != null && fragment instanceof TradeTableBaseFragment
                            && !(fragment instanceof TradeTabViewBaseFragment)) {
                        ((TradeTableBaseFragment) fragment).startRequests();
                    }
                    if (fragment != null && fragment instanceof FundCompanyFragment) {
                        ((FundCompanyFragment) fragment).onDataRefresh();
                    }
                    if (fragment != null && fragment instanceof FundAccountQueryFragment) {
                        ((FundAccountQueryFragment) fragment).refresh();
                    }
                    if (fragment != null && fragment instanceof WarnFragment) {
                        ((WarnFragment) fragment).startRequests();
                    }
                }
            });
        }
        //页面加载完成后选中初始页签
        if (preLoaded) {
            // getInitialTab returns 0 unless a subclass overrides it to open on another page.
            viewPager.setCurrentItem(getInitialTab());
        }
    }

    /**
     * 标签名对应的子页面加入到fragments中
     * @param fragments
     */
    public abstract void initFragments(ArrayList<Fragment> fragments);

    /**
     * 显示的子布局
     * @param view
     */
    public void setCustomView(View view) {
        // A null view leaves the content area as it is. Otherwise its children are replaced by
        // this view at full width and wrapped height.
        if (view == null) {
            return;
        }
        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.removeAllViews();
        contentLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Must run before anything touches the header, indicator or pager. header.setup is called here
     * while viewPager is still null, which is why configureHeader falls back to index 0.
     */
    public void initViews() {
        setContentView(R.layout.trade_tab_base);
        header = (DzhHeader) findViewById(R.id.tradeTabBase_Header);
        header.setup(this, this);
        contentLayout = (FrameLayout) findViewById(R.id.flContent);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);// 指示器
        viewPager = (ViewPager) findViewById(R.id.tradeTabBase_ViewPage);
    }

    /**
     * 上面显示的可切换的标签名数组的资源id
     * @return
     */
    public abstract int getTabArrayResId();

    /**
     * Loads and caches the names on first call. Once init has trimmed them, this returns the four
     * shown names with "更多" last, not the full resource array.
     */
    public final String[] getTabNames() {
        if (tabNames == null) {
            tabNames = getResources().getStringArray(getTabArrayResId());
        }
        return tabNames;
    }

    public int getInitialTab() {
        return 0;
    }

    @Override
    public boolean onHeaderClick(View menu) {
        // The clicked view's tag selects the action: 0 closes the screen and 3 is the right
        // button. Other tags do nothing, and the method returns false in every case.
        int position = ((Integer) menu.getTag()).intValue();
        switch (position) {
            case 0:
                this.finish();
                break;
            case 3:
                // On the margin contract extension page with AppConfig flag 8624 and a logged-in
                // user, the cached note text is shown. If that text is empty, a query request is
                // built, registered on the fragment and sent.
                if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof MarginContractExtensionEntrust && AppConfig.getFlag() == 8624) {
                    MarginContractExtensionEntrust f = (MarginContractExtensionEntrust) pagerAdapter.getItem(viewPager.getCurrentItem());
                    if (TradeSession.isLoggedIn()) {
                        if (!TextUtils.isEmpty(f.infoText)) //说明展期说明已经获取到
                        {
                            f.showMessage(f.infoText);
                        } else {
                            // 展期说明查询
                            TradeResult pTR = TradeSession.newRequest("12992")
                                    .addParam("1026", "1")
                                    .addParam("1206", "")
                                    .addParam("1277", "")
                                    .addParam("2315", "0");
                            // The request body is the serialised TradeResult wrapped in a single
                            // Packet2.
                            Packet2[] packets = {new Packet2(pTR.toBytes())};
                            f.infoRequest = new TradeRequest2(packets);
                            f.registRequestListener(f.infoRequest);
                            f.sendRequest(f.infoRequest, false);
                        }
                    }
                } else if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof OneKeyStock ||
                        pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof ConBondEntrustOneKey) {
                    // The cast requires the fragment's host activity to be a
                    // NewStockTwoMainActivity. Each of its stockRows supplies the account type at
                    // index 0 and the account code at index 1.
                    final NewStockTwoMainActivity newStockTwoMainActivity = (NewStockTwoMainActivity) pagerAdapter.getItem(viewPager.getCurrentItem()).getActivity();
                    BaseDialog baseDialog = new BaseDialog();
                    baseDialog.setTitle("选择股东账号");
                    LinearLayout linearLayout = new LinearLayout(newStockTwoMainActivity);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    newStockTwoMainActivity.initStockRows();
                    // With no stockRows, the dialog is given a null custom view.
                    if (newStockTwoMainActivity.stockRows == null) {
                        linearLayout = null;
                    } else {
                        LayoutInflater mInflater = LayoutInflater.from(newStockTwoMainActivity);
                        TextView[] tvType = new TextView[newStockTwoMainActivity.stockRows.length];
                        TextView[] tvCode = new TextView[newStockTwoMainActivity.stockRows.length];
                        // The check boxes are stored on the activity, which is the object passed
                        // to ExclusiveCheckListener and StockSaveListener.
                        newStockTwoMainActivity.checkBoxes = new CheckBox[newStockTwoMainActivity.stockRows.length];
                        ArrayList<String> list = NewStockTwoMainActivity.loadAccountNames();//已选的账号
                        for (int i = 0; i < newStockTwoMainActivity.stockRows.length; i++) {
                            View view = mInflater.inflate(R.layout.choose_account_item, null);
                            tvType[i] = (TextView) view.findViewById(R.id.tv_type);
                            tvCode[i] = (TextView) view.findViewById(R.id.tv_code);
                            newStockTwoMainActivity.checkBoxes[i] = (CheckBox) view.findViewById(R.id.cb);
                            tvType[i].setText(TradeSession.getAccountTypeName(newStockTwoMainActivity.stockRows[i][0]));
                            tvCode[i].setText(newStockTwoMainActivity.stockRows[i][1]);
                            newStockTwoMainActivity.checkBoxes[i].setChecked(false);
                            // A row starts checked when its account code equals one of the names
                            // returned by loadAccountNames.
                            for (String savedCode : list) {
                                if (newStockTwoMainActivity.stockRows[i][1].equals(savedCode)) {
                                    newStockTwoMainActivity.checkBoxes[i].setChecked(true);
                                }
                            }
                            final int finalI = i;
                            newStockTwoMainActivity.checkBoxes[i].setOnCheckedChangeListener(new ExclusiveCheckListener(newStockTwoMainActivity, finalI));
                            linearLayout.addView(view);
                        }
                    }

                    baseDialog.customView = linearLayout;
                    baseDialog.setConfirmButton("确定", new StockSaveListener(newStockTwoMainActivity, baseDialog));
                    baseDialog.setCancelButton("取消", null);
                    baseDialog.showIfAttached(newStockTwoMainActivity);
                }
                break;
        }
        return false;
    }

    /**
     * The current page's name picks the header's right control. The extension tab shows a question
     * mark under AppConfig flag 8624 or a right text under 8627, the one-key and convertible bond
     * tabs show an account icon, and any other page uses flags 40. The index falls back to 0 while
     * viewPager is null.
     */
    @Override
    public void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
        //标题右文字
        if (getTabNames()[viewPager == null ? 0 : viewPager.getCurrentItem()].equals(getString(R.string.MarginContractExtensionMenu_Extension)) && AppConfig.getFlag() == 8624) {//展期
            config.flags = 8232;
            config.rightImage = getResources().getDrawable(R.drawable.question_mark);
        } else if (AppConfig.getFlag() == 8627 && getTabNames()[viewPager == null ? 0 : viewPager.getCurrentItem()].equals(getString(R.string.MarginContractExtensionMenu_Extension))) {
            config.flags = 16424;
            config.rightText = getResources().getString(R.string.extension_select_time_right);
        } else if (getTabNames()[viewPager == null ? 0 : viewPager.getCurrentItem()].equals(getString(R.string.one_key_stock))
                || getTabNames()[viewPager == null ? 0 : viewPager.getCurrentItem()].equals(getString(R.string.ConvertibleBondMenu_KZZSG))) {//一键打新或可转债页签
            config.flags = 8232;
            config.rightImage = getResources().getDrawable(R.drawable.zhanghu);
        } else {
            config.flags = 40;
        }
        // The title always comes from the subclass, whatever the current page.
        config.title = getHeaderTitle();
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        // The header is restyled after the base class applies the new look.
        header.changeLookFace();
    }

    public abstract String getHeaderTitle();

    /**
     * Requires init to have installed the pager adapter, which happens only when the fragment
     * count matched the tabs; every page must be a BaseFragment for this cast.
     */
    public final BaseFragment getCurrentFragment() {
        return (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
    }

    //子类可重写
    /** 页签改变时调用 */
    public void onTabChanged() {
    }
}
