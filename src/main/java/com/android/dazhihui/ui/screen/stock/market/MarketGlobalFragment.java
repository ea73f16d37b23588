package com.android.dazhihui.ui.screen.stock.market;

import java.util.Arrays;
import java.util.Vector;

/** The market tab's world page (全球): the main indexes of the Chinese, Hong Kong and US markets. */
public class MarketGlobalFragment extends MarketIndexFragment {
    public MarketGlobalFragment() {
        pageTitles = new String[]{"上证指数", "恒生指数", "道琼斯", "纳斯达克"};
        headerCodes = new Vector<>(Arrays.asList("SH000001", "HKHSI", "USDJI", "USIXIC"));
    }
}
