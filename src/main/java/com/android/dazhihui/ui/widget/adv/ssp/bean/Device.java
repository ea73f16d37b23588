package com.android.dazhihui.ui.widget.adv.ssp.bean;

import java.util.List;

/**
 * 用来收集设备信息
 *
 ***请求json中包含device对象的实体类
 */

public class Device {
    /**设备类型 1--Phone 2--PC 3--Table 4--TV 0--unknow*/
    public static final int TYPE_UNKNOWN=0;
    /**
     * Values for the type field below.
     */
    public static final int TYPE_PHONE=1;
    public static final int TYPE_PC=2;
    public static final int TYPE_TABLET=3;
    public static final int TYPE_TV=4;

    /**
     * Holds one of the TYPE_ constants. 0 means unknown.
     */
    public int type;
    /**操作系统类型 默认为1*/
    public int os_type = 1;
    /**
     * Filled in separately from os_type, which stays 1 unless it is set.
     */
    public Version os_version;
    /**品牌*/
    public String brand;
    /**设备型号*/
    public String model;
    /**设备像素密度*/
    public double screen_density;
    /**屏幕尺寸*/
    public Size screen_size;
    /**设备号列表*/
    public List<Device_Id> ids;
}
