/*
 * Top-level ad bid request that ties Imp slots, App, Device and User together, with a test flag
 * and a tmax limit.
 */
package com.android.dazhihui.ui.widget.adv.tssp.bean;

import java.util.Arrays;

public class BidRequest {
    public String id;
    public Imp[] imp;
    public App app;
    public Device device;
    public User user;
    public boolean test;
    /**
     * Every new request starts at 7000. App, Device and User define no toString of their own, so
     * toString prints them with the default Object form.
     */
    public int tmax = 7000;

    @Override
    public String toString() {
        return "BidRequest{" +
                "id='" + id + '\'' +
                ", imp=" + Arrays.toString(imp) +
                ", app=" + app +
                ", device=" + device +
                ", user=" + user +
                ", test=" + test +
                ", tmax=" + tmax +
                '}';
    }

}
