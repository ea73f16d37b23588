/*
 * Width and height in pixels; the no-argument constructor leaves both at zero.
 */
package com.android.dazhihui.ui.widget.adv.ssp.bean;

/**
 * 请求json中的尺寸（宽、高，像素）
 */
public class Size {
    public int width;
    public int height;

    public Size() {
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
