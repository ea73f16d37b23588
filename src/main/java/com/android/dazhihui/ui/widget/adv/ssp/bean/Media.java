package com.android.dazhihui.ui.widget.adv.ssp.bean;

/**
 * 请求json中包含media对象的实体类
 */

public class Media {
    //类型
    /**1.代表APP宿主*/
    public static final int TYPE_APP=1;
    /**2.代表WAP站宿主*/
    public static final int TYPE_WAP=2;

    /**宿主类型 1--APP 2--WAP站*/
    public int type;
    /**当type标志为1时,app对象不能为空*/
    public App app;
    /**当type标志为2时,site对象不能为空*/
    public Site site;
}
