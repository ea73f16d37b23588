package com.android.dazhihui.ui.widget.adv.ssp.bean;

import java.util.List;

/**
 * 请求json中包含site对象的实体类
 */

public class Site {

    /**页面URL*/
    public String url;
    /**页面标题*/
    public String title;
    /**页面域*/
    public String domain;
    /**页面关键词列表*/
    public List<String> keywords;

}
