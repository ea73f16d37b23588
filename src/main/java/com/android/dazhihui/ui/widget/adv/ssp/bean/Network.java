/*
 * Plain public fields for a request's network part: connection type, IMSI and operator code.
 */
package com.android.dazhihui.ui.widget.adv.ssp.bean;

/**
 * 请求json中包含network对象的实体类：网络类型、IMSI和运营商代码
 */
public class Network {
    /** 网络连接类型 */
    public int type;
    public String imsi;
    /** 运营商代码（IMSI的前五位） */
    public int cellular_operator;
}
