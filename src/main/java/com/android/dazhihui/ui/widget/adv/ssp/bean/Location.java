package com.android.dazhihui.ui.widget.adv.ssp.bean;

/**
 * 请求json中包含location对象的实体类
 */

public class Location {
   //类型
    /**地理位置坐标系类型 1--WGS84地理坐标系标准 2--中国国测局地理坐标系GCJ02标准 3--百度墨卡托坐标BD09 */
    public static final int TYPE_WGS84=1;
    /**
     * Values for the coordinate system in type.
     */
    public static final int TYPE_GCJ02=2;
    public static final int TYPE_BD09=3;
    //来源
    /**数据来源 1--原生SDK 2--百度SDK*/
    public static final int SOURCE_NATIVE=1;
    public static final int SOURCE_BAIDU=2;

    /**经度*/
    public double longitude;
    /**纬度*/
    public double latitude;
    /**上一次位置修改的时间戳*/
    public int timestamp;
    /**
     * By default the coordinates are taken as BD09 from the Baidu SDK; change both fields together
     * if the source changes.
     */
    public int type=TYPE_BD09;
    public int source=SOURCE_BAIDU;
}
