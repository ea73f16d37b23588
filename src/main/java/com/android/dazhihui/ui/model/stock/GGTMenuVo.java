package com.android.dazhihui.ui.model.stock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The Hong Kong stock-connect menu as its config address serves it (JSON, kept in the file cache
 * as "GGTMenuVo"): a header, stamped with the time it was read, and the tabs (hgtIndex) in their
 * order.
 */
public class GGTMenuVo {
    public Header header;
    public Data data;

    public static class Header {
        /** When the menu was read (milliseconds). */
        public long time;
    }

    public static class Data {
        public List<MenuItem> hgtIndex;
    }

    /** One tab: its name, its market list id as text (urlPath) and the statistics id. */
    public static class MenuItem {
        public String fname;
        public String urlPath;
        public int countid;
    }

    /** Whether the menu was read today. */
    public boolean isSameDay() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return header != null && sdf.format(new Date(header.time)).equals(sdf.format(new Date()));
    }
}
