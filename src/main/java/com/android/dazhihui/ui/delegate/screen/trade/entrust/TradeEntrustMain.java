/*
 * Hosts the order screen: a minute chart in a nested layout, plus one order-form child fragment
 * added into flContent. TradeSession.tradeType and the isHsgtTrade argument decide which child is
 * built. The child learns of this host through priceChartHelper or entrustView, and calls back
 * through the EntrustView methods to load, clear, show or expand the chart. Refresh and request
 * calls from outside are passed down to the child after checking its concrete type. The nested
 * layout's show and hide events switch the arrow hint between its pull-down and pull-up text.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.ggtnew.GgtEntrustNew;
import com.android.dazhihui.ui.delegate.screen.margin.MarginGeneralEntrust;
import com.android.dazhihui.ui.delegate.view.NestedLinearLayout;
import com.android.dazhihui.ui.delegate.view.minchart.TradeMinChartTreadPrice;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenMode;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.ui.widget.tipsview.BaseTipsView;
import com.android.dazhihui.ui.widget.tipsview.ShowPullDownTipsView;

public class TradeEntrustMain extends DelegateBaseFragment implements EntrustView {
    /**
     * Created on the first onCreateView and shown again on each later one.
     */
    private ShowPullDownTipsView pullDownTips;
    /**
     * The child order form built in onCreateView. The methods below reach it only after checking
     * its concrete type.
     */
    BaseFragment currentFragment = null;
    private int shSzType;
    private LinearLayout arrowLayout;
    private ImageView arrowImage;
    private TextView arrowText;
    NestedLinearLayout nestedLayout;
    TradeMinChartTreadPrice minChart;
    private FrameLayout bottomContainer;
    private boolean isHsgtTrade;
    private boolean isLargeScreen;
    private int entrustType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.trade_entrust_layout_mian, container, false);
        this.isLargeScreen = AppConfig2.getInstance().screenMode == ScreenMode.LARGE;
        this.nestedLayout = (NestedLinearLayout) mainView.findViewById(R.id.nll);

        this.nestedLayout.expandPosted();
        this.arrowLayout = (LinearLayout) mainView.findViewById(R.id.llArrow);
        this.arrowText = (TextView) mainView.findViewById(R.id.tvArrow);
        this.arrowImage = (ImageView) mainView.findViewById(R.id.ivArrow);
        this.bottomContainer = (FrameLayout) mainView.findViewById(R.id.flBfContent);
        this.minChart = (TradeMinChartTreadPrice) mainView.findViewById(R.id.tmctr);
        // Data callbacks from the chart go to a StockVoSelectListener that holds this fragment.
        this.minChart.setOnGetMinChartData(new StockVoSelectListener(this));
        // Integer division runs first: a 1920 px screen gives 1920 / 25 = 76, and 76 × 9 = 684 px,
        // just under the exact 691.2.
        int chartHeight = AppConfig2.getInstance().screenHeight / 25 * 9;
        android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) this.minChart.getLayoutParams();
        layoutParams.height = chartHeight;
        this.minChart.setLayoutParams(layoutParams);
        this.nestedLayout.setShowHideListener(new NestedLinearLayout.ShowHideListener() {
            @Override
            public void onStateChanged(boolean visible) {
                // The hint changes only while the layout's canShow flag is set, which onRefresh
                // turns on. Visible selects the pull-down hint and hidden the pull-up hint.
                if (visible && TradeEntrustMain.this.nestedLayout.canShow) {
                    TradeEntrustMain.this.showPullDownHint();
                } else if (!visible && TradeEntrustMain.this.nestedLayout.canShow) {
                    TradeEntrustMain.this.showPullUpHint();
                }

            }

            // When the layout comes to rest and a GeneralEntrust or MarginGeneralEntrust child has
            // an empty stockCode, a throttled toast asks for a correct security code.
            @Override
            public void onSettled() {
                if (TradeEntrustMain.this.currentFragment != null) {
                    // This local checks a GeneralEntrust child and is separate from the
                    // isHsgtTrade field.
                    boolean isHsgtTrade = TradeEntrustMain.this.currentFragment instanceof GeneralEntrust && TextUtils.isEmpty(((GeneralEntrust) TradeEntrustMain.this.currentFragment).stockCode);
                    boolean isMarginEntrust = TradeEntrustMain.this.currentFragment instanceof MarginGeneralEntrust && TextUtils.isEmpty(((MarginGeneralEntrust) TradeEntrustMain.this.currentFragment).stockCode);
                    if (isHsgtTrade || isMarginEntrust) {
                        ToastMaker.showThrottled(TradeEntrustMain.this.getActivity(), "输入正确的证券代码");
                    }
                }

            }
        });

        if (this.pullDownTips == null) {
            this.pullDownTips = new ShowPullDownTipsView(this.getActivity());
        }
        // Confirming the tip dismisses it.
        this.pullDownTips.setOnSureListener(new BaseTipsView.TipsListener() {
            @Override
            public final void onSure(BaseTipsView s) {
                s.dismiss(getActivity());
            }
        });

        this.pullDownTips.show(this.getActivity());
        // Without arguments, entrustType, isHsgtTrade and shSzType keep their defaults, so
        // tradeType 0 builds a GeneralEntrust form.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.entrustType = bundle.getInt("type");
            this.isHsgtTrade = bundle.getBoolean("isHsgtTrade", false);
            this.shSzType = bundle.getInt("sh_sz_type");
        }

        // tradeType 0 builds a GgtEntrustNew form when isHsgtTrade is set and a GeneralEntrust
        // form otherwise; tradeType 1 builds a MarginGeneralEntrust form. Each child gets this
        // fragment's arguments bundle.
        if (TradeSession.tradeType == 0) {
            if (this.isHsgtTrade) {
                this.currentFragment = new GgtEntrustNew();
                this.currentFragment.setArguments(this.getArguments());
                ((GgtEntrustNew) this.currentFragment).entrustView = this;
            } else {
                this.currentFragment = new GeneralEntrust();
                this.currentFragment.setArguments(this.getArguments());
                ((GeneralEntrust) this.currentFragment).priceChartHelper = this;
            }
        } else if (TradeSession.tradeType == 1) {
            this.currentFragment = new MarginGeneralEntrust();
            this.currentFragment.setArguments(this.getArguments());
            ((MarginGeneralEntrust) this.currentFragment).entrustView = this;
        }

        // The nested chart layout is shown and the bottom container is hidden.
        this.nestedLayout.setVisibility(View.VISIBLE);
        this.bottomContainer.setVisibility(View.GONE);

        BaseFragment fragment = this.currentFragment;
        int tag = R.id.flContent;
        // commit runs the transaction later, not at once, so the child's views appear only after
        // this method returns.
        this.getChildFragmentManager().beginTransaction().add(tag, fragment).commit();
        return mainView;
    }


    /** Closes the keyboard of the order form (its screen switches to another tab). */
    public void hideInputPanel() {
        com.android.dazhihui.util.Functions.hideSoftKeyboard();
    }

    /**
     * Shows the arrow row with the downward arrow and the pull-down text. It is called when the
     * layout reports visible.
     */
    void showPullDownHint() {
        this.arrowLayout.setVisibility(View.VISIBLE);
        this.arrowText.setText("下滑查看行情");
        this.arrowImage.setImageResource(R.drawable.trade_minchart_down_arrow);
    }

    /**
     * Shows the arrow row with the upward arrow and the pull-up text. It is called when the layout
     * reports hidden.
     */
    void showPullUpHint() {
        this.arrowLayout.setVisibility(View.VISIBLE);
        this.arrowText.setText("上滑收起行情");
        this.arrowImage.setImageResource(R.drawable.trade_minchart_up_arrow);
    }

    /**
     * Called by the child when its stock changes, so the chart starts loading data for that stock.
     */
    @Override
    public final void onStockChanged(StockVo stock) {
        this.minChart.startLoading(stock);
    }

    /**
     * Lets the nested layout show the chart, and makes the chart redraw in its empty state.
     */
    @Override
    public void onRefresh() {
        this.nestedLayout.setCanShow(true);
        this.minChart.showEmpty = true;
        this.minChart.invalidate();
    }

    /**
     * Drops old chart data and expands the chart again after layout.
     */
    @Override
    public void onShow() {
        this.minChart.clearData();
        this.nestedLayout.expandPosted();
    }

    /**
     * Does nothing when the layout is already expanded, so repeated calls trigger no second
     * expand.
     */
    @Override
    public void expandChart() {
        if (!this.nestedLayout.expanded) {
            this.nestedLayout.expand(1000);
        }

    }

    /**
     * Requests start in this fragment first, then in the child if one exists.
     */
    @Override
    public void startRequests() {
        super.startRequests();
        if (this.currentFragment != null) {
            this.currentFragment.startRequests();
        }
    }

    /**
     * Clears the child's order state. A GgtEntrustNew child is left as it is.
     */
    public void refreshEntrust() {
        if (this.currentFragment != null) {
            if (this.currentFragment instanceof GeneralEntrust) {
                ((GeneralEntrust) this.currentFragment).clearEntrustState();
            } else if (this.currentFragment instanceof MarginGeneralEntrust) {
                ((MarginGeneralEntrust) this.currentFragment).clearEntrust();
            }
        }
    }

    /**
     * A GeneralEntrust child is refreshed through refreshOnConfigChange; the other two child types
     * use their own refresh.
     */
    @Override
    public void refresh() {
        if (this.currentFragment != null) {
            if (this.currentFragment instanceof GeneralEntrust) {
                ((GeneralEntrust) this.currentFragment).refreshOnConfigChange();
            } else if (this.currentFragment instanceof MarginGeneralEntrust) {
                ((MarginGeneralEntrust) this.currentFragment).refresh();
            } else if (this.currentFragment instanceof GgtEntrustNew) {
                ((GgtEntrustNew) this.currentFragment).refresh();
            }
        }
    }

    /**
     * Passes the stock-change refresh to whichever of the three child types is present.
     */
    @Override
    public void refreshAfterStockChange() {
        if (this.currentFragment != null) {
            if (this.currentFragment instanceof GeneralEntrust) {
                ((GeneralEntrust) this.currentFragment).refreshAfterStockChange();
            } else if (this.currentFragment instanceof MarginGeneralEntrust) {
                ((MarginGeneralEntrust) this.currentFragment).refreshAfterStockChange();
            } else if (this.currentFragment instanceof GgtEntrustNew) {
                ((GgtEntrustNew) this.currentFragment).refreshAfterStockChange();
            }
        }
    }
}
