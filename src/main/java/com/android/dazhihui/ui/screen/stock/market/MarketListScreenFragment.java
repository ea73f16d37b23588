package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.MarketVo;

import java.util.ArrayList;

/**
 * The whole list of one market ("market_vo"; a menu shows its current child; none: all
 * Shanghai-Shenzhen A shares; id -100: the indexes), ranked by the sort field its caller names
 * ("sequenceID": 1 percent, the default, 3 amount, 17 money flow, 20 volume ratio, 21 turnover ...), highest first
 * ("SortType" 1: lowest first).
 */
public class MarketListScreenFragment extends MarketIndexFragment {
    private MarketVo market;

    public static MarketListScreenFragment newInstance(Bundle args) {
        MarketListScreenFragment fragment = new MarketListScreenFragment();
        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        market = args.getParcelable("market_vo");
        if (market != null && market.isMenu()) {
            ArrayList<MarketVo> children = market.getChildList();
            int child = args.getInt("child_index", market.getCurrentChild());
            if (child >= 0 && child < children.size()) {
                market = children.get(child);
            }
        }
        pageSize = 50;
        if (market != null && market.getId() == -100) {
            titles = new String[0];
            listIds = new int[0];
            sortFields = new int[0];
            sortOrders = new int[0];
            return;
        }
        pageTitles = null;
        headerCodes = null;
        titles = new String[]{market == null ? "沪深A股" : market.getName()};
        listIds = new int[]{market == null ? HS_LIST : market.getId()};
        sortFields = new int[]{args.getInt("sequenceID", 1)};
        sortOrders = new int[]{args.getByte("SortType", (byte) 0)};
    }

    /** The market shown (null: all A shares). */
    public MarketVo getMarket() {
        return market;
    }
}
