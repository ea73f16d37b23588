package com.android.dazhihui.ui.widget.adv.ssp.bean;

import com.android.dazhihui.ui.widget.adv.ssp.config.AdConfig;

/**
 * 请求json中包含client对象的实体类
 */

public class Client {
    /**宿主类型  1--APP 2--Web 3--sdk内调用*/
    public int type = 3;
    /**sdk版本*/
    public Version client_version = AdConfig.SDK_VERSION;
}
