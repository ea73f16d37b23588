package com.android.dazhihui.ui.model.stock;

import org.json.JSONObject;

/**
 * One news or advert entry of a news column (JpNewsVo): its title, link, picture and origin
 * ("-1": the picture is a drawable of the app named by imgUrl).
 */
public class NewsVo {
    private String id;
    private String title;
    private String url;
    private String imgUrl;
    private String origins;

    public static NewsVo decode(JSONObject json) {
        NewsVo vo = new NewsVo();
        vo.id = json.optString("id");
        vo.title = json.optString("title");
        vo.url = json.optString("url");
        vo.imgUrl = json.optString("imgurl");
        vo.origins = json.optString("origin");
        return vo;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getOrigins() {
        return origins;
    }
}
