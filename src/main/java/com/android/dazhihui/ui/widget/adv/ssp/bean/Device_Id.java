/*
 * Pairs a device identifier string with a type code; the constants give the six allowed codes, and
 * each instance is one entry in a device id list.
 */
package com.android.dazhihui.ui.widget.adv.ssp.bean;

/**
 *
 * 设备id实体类
 */

public class Device_Id {
    public final static int TYPE_IMEI=1;
    public final static int TYPE_MAC=2;
    public final static int TYPE_IDFA=3;
    public final static int TYPE_ANDROIDID=4;
    public final static int TYPE_IDFV=5;
    public final static int TYPE_OPEN_UDID=6;

    /**1, IMEI, 2, MAC, 3, IDFA, 4, ANDROIDID, 5, IDFV, 6, OPEN_UDID*/
    public int type;
    /**与类型对应的设备号*/
    public String id;
}
