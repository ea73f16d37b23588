package com.android.dazhihui.ui.screen.stock.market;

/**
 * The market tab's Shanghai-Shenzhen page (沪深): the main indexes and the rankings of all A
 * shares by rise, fall, amount and volume.
 */
public class MarketHSFragment extends MarketIndexFragment {
    public MarketHSFragment() {
        titles = new String[]{"涨幅榜", "跌幅榜", "成交额榜", "成交量榜"};
        listIds = new int[]{HS_LIST, HS_LIST, HS_LIST, HS_LIST};
        sortFields = new int[]{1, 1, 3, 4};
        sortOrders = new int[]{0, 1, 0, 0};
    }

    @Override
    public void openMarketList(int key) {
        openList("沪深A股", sortFields[key], sortOrders[key]);
    }
}
