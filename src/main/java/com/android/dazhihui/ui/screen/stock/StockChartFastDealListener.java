/*
 * Handles a confirm click on the chart's quick-deal panel by turning the panel's price and count
 * into an order through the shared OfflineCapitalManager, then closing the popup and, in most
 * cases, the panel. The fragment's stockVo chooses the path. A buy on a stock that is not
 * offline-supported first goes through an appropriateness check when the new flow is enabled, and
 * that path keeps the panel open. Every other path, including a missing stockVo, submits or skips
 * the order and then resets and hides the panel, its keypad and the fragment's key view.
 */
package com.android.dazhihui.ui.screen.stock;

import android.view.View;

import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineCapitalManager;
import com.android.dazhihui.ui.widget.stockchart.FastDealsView;
import com.android.dazhihui.util.FeatureConfig;
import com.android.dazhihui.util.Functions;

public final class StockChartFastDealListener implements View.OnClickListener {
    /**
     * Fragment whose stockVo, fastDealsView, popupWindow, keyView and chartContainer are read and
     * changed on each click.
     */
    final StockChartFragment fragment;
    /**
     * Side of the order this listener submits: Buyer selects the side argument 0 and any other
     * value selects 1.
     */
    final FastDealsView.OrderSide side;

    public StockChartFastDealListener(StockChartFragment stockChartFragment, FastDealsView.OrderSide orderSide) {
        this.fragment = stockChartFragment;
        this.side = orderSide;
    }

    @Override
    public final void onClick(View view) {
        boolean hideDealsView;
        if (this.fragment.stockVo != null) {
            if (this.side == FastDealsView.OrderSide.Buyer) {
                // The four-argument submit is used for offline-supported types, and the
                // five-argument one with a trailing null is used for the rest.
                if (!Functions.isOfflineSupported(this.fragment.stockVo.getType(), this.fragment.stockVo.getMarketType())) {
                    if (FeatureConfig.isNewAppropriateness()) {
                        AppropriatenessManager.getInstance().reset();
                        // The code passed on drops its first two characters, so "AB1234" becomes
                        // "1234", and a code shorter than two characters makes substring throw.
                        // The first two account fields come from OfflineCapitalManager.
                        AppropriatenessManager.getInstance().begin(this.fragment.getActivity(), this.fragment, this.fragment.stockVo.getCode().substring(2, this.fragment.stockVo.getCode().length()), OfflineCapitalManager.getInstance().getAccountFields()[0], OfflineCapitalManager.getInstance().getAccountFields()[1], "1", "1", "0");
                        // The deals view stays open while the appropriateness check runs
                        hideDealsView = false;
                    } else {
                        OfflineCapitalManager.getInstance().submit(this.fragment.fastDealsView.getDealPrice(), this.fragment.fastDealsView.getDealCount(), 0, this.fragment.stockVo.getCode().substring(2, this.fragment.stockVo.getCode().length()), null);
                        hideDealsView = true;
                    }
                } else {
                    OfflineCapitalManager.getInstance().submit(this.fragment.fastDealsView.getDealPrice(), this.fragment.fastDealsView.getDealCount(), 0, this.fragment.stockVo.getCode().substring(2, this.fragment.stockVo.getCode().length()));
                    hideDealsView = true;
                }
            } else {
                if (!Functions.isOfflineSupported(this.fragment.stockVo.getType(), this.fragment.stockVo.getMarketType())) {
                    OfflineCapitalManager.getInstance().submit(this.fragment.fastDealsView.getDealPrice(), this.fragment.fastDealsView.getDealCount(), 1, this.fragment.stockVo.getCode().substring(2, this.fragment.stockVo.getCode().length()), null);
                } else {
                    OfflineCapitalManager.getInstance().submit(this.fragment.fastDealsView.getDealPrice(), this.fragment.fastDealsView.getDealCount(), 1, this.fragment.stockVo.getCode().substring(2, this.fragment.stockVo.getCode().length()));
                }
                hideDealsView = true;
            }
        } else {
            hideDealsView = true;
        }
        // The popup is dismissed on every path, including the appropriateness one.
        this.fragment.popupWindow.dismiss();
        if (hideDealsView) {
            this.fragment.fastDealsView.resetDeal();
            this.fragment.fastDealsView.setVisibility(View.GONE);
            this.fragment.fastDealsView.setKeyViewVisibility(View.GONE);
            this.fragment.keyView.setVisibility(View.GONE);
            // Re-enables the detail switch on the minute chart once the panel is hidden.
            this.fragment.chartContainer.getMinChartContainer().getDetailSwitchView().setEnableChange(true);
        }
    }
}
