package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;

import java.util.Arrays;
import java.util.Vector;

/** The market tab's index page (指数): the main Shanghai-Shenzhen indexes. */
public class MarketIndexFragment extends MarketBaseFragment {
    /** The quote server's lists: all A shares, the plates. */
    static final int HS_LIST = 0;
    static final int PLATE_LIST = 100;

    public MarketIndexFragment() {
        pageTitles = new String[]{"上证指数", "深证成指", "创业板指"};
        headerCodes = new Vector<>(Arrays.asList("SH000001", "SZ399001", "SZ399006"));
        listIds = new int[0];
        sortFields = new int[0];
        sortOrders = new int[0];
    }

    @Override
    public void onBecomeVisible() {
        super.onBecomeVisible();
        requestData();
    }

    /** Opens the list screen of the market of that name, sorted by field (1 percent) in order (0 descending). */
    protected void openList(String market, int field, int order) {
        MarketVo vo = MarketManager.get().getMarketVo(market);
        if (vo == null || getActivity() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("market_vo", vo);
        bundle.putInt("sequenceID", field);
        bundle.putByte("SortType", (byte) order);
        Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
