/*
 * One ad slot in a bid request, with its id, a Native or Banner description, a secure flag and an
 * ImpExt.
 */
package com.android.dazhihui.ui.widget.adv.tssp.bean;

public class Imp {
    public Native Native;
    public Banner banner; // 广告的尺寸信息 与native两者只能取其一
    public String id;
    public int secure = 0; // 0不支持该协议，1支持
    public ImpExt ext;
}
