/*
 * Plain data holder for a search response: an error code and a SearchStockData with the found
 * count, a fuzzy flag, lists of matched stocks (Docs and Alias) and menu entries (Func) that each
 * carry a name, link, image path and type.
 */
package com.android.dazhihui.ui.model.stock;

import java.util.List;

public class SearchHuiSouStockVo {
    public SearchStockData Data;
    public int ErrCode;

    public static class SearchStockData {
        public List<StockData> Alias;
        public List<StockData> Docs;
        public int Found;
        public List<MenuData> Func;
        public boolean Fuzzy;

        public static class StockData {
            public String Category;
            public String Code;
            public int Dominant;
            public String HlCode;
            public String HlName;
            public String Id;
            public String Market;
            public String Name;
            public double Probability;
            public String SubType;
            public String Symbol;
            public String URL;
            /**
             * The flags start as Boolean false rather than null, so unboxing them is safe unless
             * something later sets them to null.
             */
            public Boolean isLong = Boolean.valueOf(false);
            public Boolean isMineStock = Boolean.valueOf(false);
        }

        public static class MenuData {
            public String HlName;
            public String callurl;
            public String countid;
            public String imagepath;
            public String menuname;
            public int type;
        }
    }
}
