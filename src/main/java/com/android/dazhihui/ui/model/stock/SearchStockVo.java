/*
 * Mutable holder for stock search results: the query, two found counts and a list of SearchItem
 * entries, each with code, exchange, name, links, tag, an extended status and three flags that
 * default to false.
 */
package com.android.dazhihui.ui.model.stock;

import java.util.ArrayList;
import java.util.List;

public class SearchStockVo {
    public List<SearchItem> docs = new ArrayList<>();
    public int firstNumFound = 0;
    public int numFound = 0;
    public String query = "";

    public static class SearchItem {
        public String code;
        public String exchange;
        public Boolean isLong = Boolean.valueOf(false);
        public Boolean isMineStock = Boolean.valueOf(false);
        public Boolean isHttpItem = Boolean.valueOf(false);
        public String name;
        public long stockExtendedStatus;
        public String tag;
        public String ucode;
        public String url;
    }

    /**
     * Resets every field to its starting value so the same object can be reused for a new query.
     * The docs list is cleared in place, so anything holding that same list sees it become empty.
     */
    public void cleanList() {
        this.numFound = 0;
        this.firstNumFound = 0;
        this.query = "";
        this.docs.clear();
    }
}
