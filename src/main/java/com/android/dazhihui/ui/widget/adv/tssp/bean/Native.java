/*
 * Native slot description: a request string plus a NativeExt that holds width and height.
 */
package com.android.dazhihui.ui.widget.adv.tssp.bean;

public class Native {
    public String request;
    public NativeExt ext;
}
