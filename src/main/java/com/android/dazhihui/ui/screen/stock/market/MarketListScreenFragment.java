package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.Stock2955Vo;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;

import java.util.ArrayList;

/**
 * The whole list of one market ("market_vo"; a menu shows its current child; none: all
 * Shanghai-Shenzhen A shares; id -100: the indexes), ranked by the sort field its caller names
 * ("sequenceID": 1 percent, the default, 3 amount, 17 money flow, 20 volume ratio, 21 turnover, 25 five
 * minutes' change, the default of 涨速排名's lists ...), highest first ("SortType" 1: lowest first). The
 * last column shows the field ranked by, as the 创业板 page's lists do (else the percent).
 */
public class MarketListScreenFragment extends MarketIndexFragment {
    /** Sort field, MarketHSListAdapter's kind that shows it, the 2955 fields it needs. */
    private static final int[][] COLUMNS = {{17, 2, Stock2955Vo.FIELD_ZJLR | Stock2955Vo.FIELD_ZJLC},
            {21, 3, Stock2955Vo.FIELD_HS}, {20, 8, Stock2955Vo.FIELD_LB}, {3, 6, 0}, {25, 1, Stock2955Vo.FIELD_ZSU}};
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
        int field = market != null && "涨速排名".equals(market.getName()) ? 25 : 1;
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
        sortFields = new int[]{args.getInt("sequenceID", field)};
        sortOrders = new int[]{args.getByte("SortType", (byte) 0)};
    }

    /** The row of COLUMNS of list key's sort field; none: the percent column. */
    private int[] column(int key) {
        for (int[] column : COLUMNS) {
            if (column[0] == sortFields[key]) {
                return column;
            }
        }
        return new int[]{sortFields[key], 0, 0};
    }

    @Override
    protected MarketListAdapter createListAdapter(int key) {
        return new MarketHSListAdapter(null, column(key)[1], getActivity(), adapterListener, 0);
    }

    @Override
    protected int fieldMask(int key) {
        return column(key)[2];
    }

    /** The market shown (null: all A shares). */
    public MarketVo getMarket() {
        return market;
    }
}
