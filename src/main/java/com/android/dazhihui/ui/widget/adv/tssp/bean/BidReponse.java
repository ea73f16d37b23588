/*
 * Top-level response to an ad bid: an id, an array of SeatBid groups that each hold Bid entries,
 * and a numeric nbr.
 */
package com.android.dazhihui.ui.widget.adv.tssp.bean;

import java.util.Arrays;

public class BidReponse {
    public String id;
    public SeatBid[] seatbid;
    public String bidid;
    public String customdata;
    public int nbr;

    @Override
    public String toString() {
        // seatbid is printed through Arrays.toString, which calls SeatBid.toString and, through
        // it, Bid.toString for each element.
        return "BidReponse{" +
                "id='" + id + '\'' +
                ", seatbid=" + Arrays.toString(seatbid) +
                ", bidid='" + bidid + '\'' +
                ", customdata='" + customdata + '\'' +
                ", nbr=" + nbr +
                '}';
    }
}
