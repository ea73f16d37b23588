/*
 * Plain data holder for a banner slot: an id plus width and height.
 */
package com.android.dazhihui.ui.widget.adv.tssp.bean;

public class Banner {
    public String id;
    public int w;
    public int h;
}
