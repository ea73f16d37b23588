/*
 * Data holder for the device block of a bid request: hardware, screen, location, network and
 * hashed identifiers.
 */
package com.android.dazhihui.ui.widget.adv.tssp.bean;

public class Device {
    /**
     * devicetype starts at 4 unless the caller overwrites it.
     */
    public int devicetype = 4;
    public String make;
    public String model;
    public String os;
    public String osv;
    public int ppi;
    public String hwv; // 硬件版本号+系统名字+版本号
    /**
     * pxratio is a float, unlike the integer w, h and ppi.
     */
    public float pxratio;
    public int w; // 设备像素宽度
    public int h; // 设备像素高度
    public Geo geo;
    public String macmd5; // ios传应为空 安卓传mac的md5后的值
    public String ua;
    public String ip;
    public String ipv6;
    public int connectiontype; // 0-8
    public String carrier; //运营商
    public String didmd5; // 应传输 ios：UIdentifier 安卓：IMEI的md5后的值
    public String dpidmd5; // 应传输 ios：UUID 安卓：Android_id的md5后的值
}
