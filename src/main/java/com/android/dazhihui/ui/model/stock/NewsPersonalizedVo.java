/*
 * Gson fills these classes from the server's JSON by field name, so renaming a private field loses
 * its key. A key missing from the reply leaves a reference null and an int 0. The header carries
 * the carousel and the page count, and each News may list the stocks it names.
 */
package com.android.dazhihui.ui.model.stock;

import java.util.List;

/**
 * One page of a personalized news channel as the server sends it (JSON read with Gson): the
 * header (big-image news and page count) and the list of news.
 */
public class NewsPersonalizedVo {
    /**
     * Either part may be null when the reply leaves its key out, so check before use.
     */
    public Header header;
    public List<News> news;

    public static class Header {
        private List<BigImgNews> bigImgNews;
        /**
         * Kept as text; the caller must parse it to a number and handle null or a malformed value.
         */
        private String totalpage;

        public List<BigImgNews> getBigImgNews() {
            return bigImgNews;
        }

        public String getTotalpage() {
            return totalpage;
        }
    }

    /** A news of the header's picture carousel, or an advert put among them. */
    public static class BigImgNews {
        private String id;
        private String title;
        private String img;
        private String url;
        private String type;
        private String source;
        private String summary;
        private String advTypeShare;
        /**
         * An absent key leaves it 0.
         */
        private int countid;
        /**
         * Gson skips transient fields both ways, so this is always false after parsing and is true
         * only where code sets it.
         */
        public transient boolean isAdvert;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Only title, img, url and countid have setters, so code can fill an entry with these and
         * mark it isAdvert to mix it into the carousel.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public String getSource() {
            return source;
        }

        public String getSummary() {
            return summary;
        }

        public String getAdvTypeShare() {
            return advTypeShare;
        }

        public int getCountid() {
            return countid;
        }

        public void setCountid(int countid) {
            this.countid = countid;
        }
    }

    /** A news of the list. */
    public static class News {
        private String id;
        private String title;
        private String summary;
        private String img;
        private String url;
        private String type;
        private String resType;
        private String source;
        private String otime;
        private String eComments;
        private String fColor;
        private String isTop;
        private String topName;
        private String topColor;
        private String topType;
        private String topUrl;
        private String advTypeShare;
        private int countid;
        /**
         * Despite the name, it holds Stock objects with both name and code. It is null, not empty,
         * when the key is absent.
         */
        private List<Stock> stockName;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getImg() {
            return img;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }

        public String getResType() {
            return resType;
        }

        public String getSource() {
            return source;
        }

        public String getOtime() {
            return otime;
        }

        public String getEComments() {
            return eComments;
        }

        public String getFColor() {
            return fColor;
        }

        public String getIsTop() {
            return isTop;
        }

        public String getTopName() {
            return topName;
        }

        public String getTopColor() {
            return topColor;
        }

        public String getTopType() {
            return topType;
        }

        public String getTopUrl() {
            return topUrl;
        }

        public String getAdvTypeShare() {
            return advTypeShare;
        }

        public int getCountid() {
            return countid;
        }

        /**
         * Returns the list itself, not a copy, so changes by the caller show in this object.
         */
        public List<Stock> getStockName() {
            return stockName;
        }
    }

    /** A stock that a news names. */
    public static class Stock {
        private String stockname;
        private String stockcode;

        public String getStockname() {
            return stockname;
        }

        public String getStockcode() {
            return stockcode;
        }
    }
}
