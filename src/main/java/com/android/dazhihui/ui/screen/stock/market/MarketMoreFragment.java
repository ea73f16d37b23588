/*
 * Turns the markets under 沪深市场, followed by 板块, into section titles, with no index cells and no
 * row requests. A tapped title opens that market's whole list.
 */
package com.android.dazhihui.ui.screen.stock.market;

import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;

import java.util.ArrayList;

/** The market tab's more page (更多): the other markets, each opening its list. */
public class MarketMoreFragment extends MarketIndexFragment {
    public MarketMoreFragment() {
        pageTitles = null;
        headerCodes = null;
        ArrayList<String> names = new ArrayList<>();
        for (MarketVo vo : MarketManager.get().getChildList("沪深市场")) {
            names.add(vo.getName());
        }
        names.add("板块");
        titles = names.toArray(new String[0]);
    }

    @Override
    public void openMarketList(int key) {
        // The title doubles as the market name MarketManager looks up; 1 and 0 rank by percent,
        // highest first.
        openList(titles[key], 1, 0);
    }
}
