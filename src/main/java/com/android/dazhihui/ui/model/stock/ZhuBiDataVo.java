package com.android.dazhihui.ui.model.stock;

/**
 * The big-order flows of one stock's minutes as the web socket streams them (ACE): the stock's
 * code and per minute its time and the flow fields asked for.
 */
public class ZhuBiDataVo {
    public String mCode;
    public double[][] mData;
}
