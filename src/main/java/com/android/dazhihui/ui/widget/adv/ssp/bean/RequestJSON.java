/*
 * Groups the objects that make up one ad request: the slot, client, device, location, media and
 * network objects.
 */
package com.android.dazhihui.ui.widget.adv.ssp.bean;

/**
 *
 * 请求json的实体类
 */

public class RequestJSON {

    public Adslot adslot;
    public Client client;
    public Device device;
    public Location location;
    public Media media;
    public Network network;
}
