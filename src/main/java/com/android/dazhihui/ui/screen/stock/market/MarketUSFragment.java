package com.android.dazhihui.ui.screen.stock.market;

import java.util.Arrays;
import java.util.Vector;

/** The market tab's US page (美股): the main US indexes. */
public class MarketUSFragment extends MarketIndexFragment {
    public MarketUSFragment() {
        pageTitles = new String[]{"道琼斯", "纳斯达克", "标普500"};
        headerCodes = new Vector<>(Arrays.asList("USDJI", "USIXIC", "USSPX"));
    }
}
