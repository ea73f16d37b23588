/*
 * Shows three rankings of the plates list: rising most, falling most (the same percent field,
 * order 1) and highest amount, with no index cells or count row. A tapped title opens the full 板块
 * list with that section's field and order. A tapped plate opens the screen listing its stocks
 * instead of a chart.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.stock.PlateListScreen;

import android.content.Intent;

import java.util.ArrayList;

/**
 * The market tab's plate page (板块): the plates that rise most, that fall most and that trade
 * most; a plate opens the list of its stocks.
 */
public class MarketPlateFragment extends MarketIndexFragment {
    public MarketPlateFragment() {
        // With null codes, requestData sends only the three list requests, and showsCounts hides
        // the count row.
        pageTitles = null;
        headerCodes = null;
        titles = new String[]{"领涨板块", "领跌板块", "成交额"};
        listIds = new int[]{PLATE_LIST, PLATE_LIST, PLATE_LIST};
        sortFields = new int[]{1, 1, 3};
        sortOrders = new int[]{0, 1, 0};
    }

    @Override
    public void openMarketList(int key) {
        openList("板块", sortFields[key], sortOrders[key]);
    }

    @Override
    protected void openStock(ArrayList<MarketStockVo> rows, int position) {
        if (rows == null || position < 0 || position >= rows.size() || getActivity() == null) {
            return;
        }
        MarketStockVo plate = rows.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("code", plate.getStockCode());
        bundle.putParcelable("market_vo", new MarketVo(plate.getStockName(), false, true, 0));
        Intent intent = new Intent(getActivity(), PlateListScreen.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
