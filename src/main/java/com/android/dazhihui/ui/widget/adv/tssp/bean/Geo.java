/*
 * Device coordinates as floats, with a coordinate-system code preset at construction.
 */
package com.android.dazhihui.ui.widget.adv.tssp.bean;

public class Geo {
    public int type = 1; //百度地图坐标
    public float lat; //设备纬度
    public float lon; //设备经度
}
