/*
 * Parses a special report from JSON with Gson into a header (title, lead text, related stocks,
 * images) and a list of news items borrowed from KxNewsVo.
 */
package com.android.dazhihui.ui.model.stock;

import com.google.gson.Gson;

import java.util.ArrayList;

public class SpecialReportVo {
    public Header header;
    /**
     * Starts empty, so it stays an empty list rather than null when the JSON has no data key.
     */
    public ArrayList<KxNewsVo.KxItem> data = new ArrayList<KxNewsVo.KxItem>();

    public static SpecialReportVo decode(String json) {
        String rspStr = json;
        // The object may arrive wrapped in a JSON array; drop the outer brackets.
        if (rspStr.startsWith("[")) {
            // Cuts exactly one character from each end, so the text must end with the closing
            // bracket.
            rspStr = rspStr.substring(1, rspStr.length() - 1);
        }
        // Gson matches JSON keys to these field names, such as stockcode and imgList.
        return new Gson().fromJson(rspStr, SpecialReportVo.class);
    }

    public static class Header {
        public String title;
        public String lead;

        public ArrayList<Stock> stock;
        public ArrayList<ImageItem> imgList;

    }

    public static class ImageItem {
        public String path;
        public int width;
        public int height;
    }

    public static class Stock {
        public String stockcode;
        public String stockname;
    }
}
