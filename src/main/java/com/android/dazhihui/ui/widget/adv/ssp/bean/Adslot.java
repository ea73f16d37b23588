package com.android.dazhihui.ui.widget.adv.ssp.bean;

/**
 * 请求json中包含adslot对象的实体类
 * 广告位实体类
 */

public class Adslot {
    /**广告位id*/
    public String id;
    /**渲染方式1--sdk本地渲染 2--qdss前端渲染*/
    public int need_render = 2;
    /**广告位大小*/
    public Size adslot_size;
}
