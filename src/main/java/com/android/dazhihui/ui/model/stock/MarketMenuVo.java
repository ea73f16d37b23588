package com.android.dazhihui.ui.model.stock;

import java.util.List;

/**
 * The market tab's menu as the menu address serves it (JSON, kept in the file cache as
 * "MarketMenu"): a header with the error code ("0" is good) and the menu's version, and the tabs
 * (indexdb) in their order; time is when it was read.
 */
public class MarketMenuVo {
    public Header header;
    public Data data;
    public long time;

    public static class Header {
        public String error;
        public String vs;
    }

    public static class Data {
        public List<MenuItem> indexdb;
    }

    /**
     * One tab: its name, its type ("1" a market page, "2" a page with a link, "3" a link only),
     * the market page id, the statistics id, the red point flag ("2" fixed, "3" until opened) and
     * the links.
     */
    public static class MenuItem {
        private String name;
        private String type;
        private int id;
        private int countid;
        private String menuflag;
        private String urlPath;
        private String urlSpecificPath;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public int getId() {
            return id;
        }

        public int getCountid() {
            return countid;
        }

        public String getMenuflag() {
            return menuflag;
        }

        public String getUrlPath() {
            return urlPath;
        }

        public String getUrlSpecificPath() {
            return urlSpecificPath;
        }
    }
}
