/*
 * Data holder for the ad content of a Bid: numeric kind codes, text, image URLs, a click target,
 * report URLs and download details.
 */
package com.android.dazhihui.ui.widget.adv.tssp.bean;

import java.util.Arrays;

public class BidExt {
    /**
     * type and stype are kept as sent; nothing here checks their values.
     */
    public int type;
    public int stype;
    public String[] aurl; // 广告主界面
    public String title; // 标题
    public String text; // 内容
    public String curl; // 点击后成URL
    public String[] cmurl; // 点击上报
    public String[] murl; // 展现上报URL
    public String durl; //下载URL
    public String ddesc;//下载APP描述
    public String[] dmurl; // APP下载监测URL
    public int req_uuid; // 用以标识请求的数字串

    @Override
    public String toString() {
        // Arrays.toString prints the contents of the URL arrays and gives "null" for a null array
        // instead of throwing.
        return "BidExt{" +
                "type=" + type +
                ", stype=" + stype +
                ", aurl=" + Arrays.toString(aurl) +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", curl='" + curl + '\'' +
                ", cmurl=" + Arrays.toString(cmurl) +
                ", murl=" + Arrays.toString(murl) +
                ", durl='" + durl + '\'' +
                ", ddesc='" + ddesc + '\'' +
                ", dmurl=" + Arrays.toString(dmurl) +
                ", req_uuid=" + req_uuid +
                '}';
    }
}
