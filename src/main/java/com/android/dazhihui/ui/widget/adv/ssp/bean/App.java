package com.android.dazhihui.ui.widget.adv.ssp.bean;

/**
 * 请求json中包含app对象的实体类
 */

public class App {
    /**包名*/
    public String package_name = "com.android.dazhihui";
    /**渠道id*/
    public String channel_id;
    /**app版本*/
    public Version app_version;
}
