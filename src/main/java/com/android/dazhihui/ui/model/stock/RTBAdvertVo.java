package com.android.dazhihui.ui.model.stock;

/**
 * A real-time-bid advert request as sent (JSON) to the bid server: the request id, the advert unit
 * (plan id and picture size), the device and its location.
 */
public class RTBAdvertVo {
    public String id;
    public boolean istest;
    public Adunit adunit;
    public Device device;
    public Geo geo;

    public static class Adunit {
        public String id;
        public String width;
        public String height;
    }

    public static class Device {
        public String deviceid;
        public String os;
        public String osv;
        public String ua;
        /** 0 unknown, 1 Wi-Fi, 2 2G, 3 3G, 4 4G. */
        public int connectiontype;
        public int carrier;
        public int type;
    }

    public static class Geo {
        public String ip;
    }
}
