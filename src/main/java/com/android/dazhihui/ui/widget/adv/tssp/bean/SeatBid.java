/*
 * Groups the Bid entries of one seat in a BidReponse; toString prints each one through
 * Bid.toString.
 */
package com.android.dazhihui.ui.widget.adv.tssp.bean;

import java.util.Arrays;

public class SeatBid {
    public Bid[] bid;
    public String seat;

    @Override
    public String toString() {
        return "SeatBid{" +
                "bid=" + Arrays.toString(bid) +
                ", seat='" + seat + '\'' +
                '}';
    }
}
