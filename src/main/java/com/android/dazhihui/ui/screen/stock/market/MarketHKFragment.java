package com.android.dazhihui.ui.screen.stock.market;

import java.util.Arrays;
import java.util.Vector;

/** The market tab's Hong Kong page (港股): the Hang Seng indexes. */
public class MarketHKFragment extends MarketIndexFragment {
    public MarketHKFragment() {
        pageTitles = new String[]{"恒生指数", "国企指数", "红筹指数"};
        headerCodes = new Vector<>(Arrays.asList("HKHSI", "HKHSCEI", "HKHSCCI"));
    }
}
