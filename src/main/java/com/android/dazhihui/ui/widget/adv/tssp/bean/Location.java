/*
 * Placement data for a slot: channel_id, seq, loid and loc, all set by the caller.
 */
package com.android.dazhihui.ui.widget.adv.tssp.bean;

public class Location {
    public int channel_id;
    public int seq;
    public String loid;
    public String loc;
}
