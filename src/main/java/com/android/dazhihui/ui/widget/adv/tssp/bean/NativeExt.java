/*
 * Width and height of a native slot, both zero until set.
 */
package com.android.dazhihui.ui.widget.adv.tssp.bean;

public class NativeExt {
    public int w;
    public int h;
}
