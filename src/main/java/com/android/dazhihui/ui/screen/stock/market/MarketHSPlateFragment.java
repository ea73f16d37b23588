package com.android.dazhihui.ui.screen.stock.market;

/**
 * The market tab's overview (综合): the main indexes, the leading plates and the rise and fall
 * rankings of all Shanghai-Shenzhen A shares.
 */
public class MarketHSPlateFragment extends MarketIndexFragment {
    public MarketHSPlateFragment() {
        titles = new String[]{"领涨板块", "涨幅榜", "跌幅榜"};
        listIds = new int[]{PLATE_LIST, HS_LIST, HS_LIST};
        sortFields = new int[]{1, 1, 1};
        sortOrders = new int[]{0, 0, 1};
    }

    @Override
    public void openMarketList(int key) {
        openList(key == 0 ? "板块" : "沪深A股", sortFields[key], sortOrders[key]);
    }
}
