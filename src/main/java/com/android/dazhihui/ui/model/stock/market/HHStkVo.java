package com.android.dazhihui.ui.model.stock.market;

/**
 * One row of the Shanghai / Shenzhen - Hong Kong connect quota data (沪港通 / 深港通): the time, the
 * buy and sell values, the day's initial quota and the quota left, as texts to show.
 */
public class HHStkVo {
    public String time;
    public String buy;
    public String sell;
    public String initVol;
    public String curVol;
}
