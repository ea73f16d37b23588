/*
 * Data holder for one bid inside a SeatBid, with its sizes and a BidExt; toString prints every
 * field, including ext through BidExt.toString.
 */
package com.android.dazhihui.ui.widget.adv.tssp.bean;

public class Bid {
    public String id;
    public String impid;
    public int h;
    public int w;
    public BidExt ext;

    @Override
    public String toString() {
        return "Bid{" +
                "id='" + id + '\'' +
                ", impid='" + impid + '\'' +
                ", h=" + h +
                ", w=" + w +
                ", ext=" + ext +
                '}';
    }
}
