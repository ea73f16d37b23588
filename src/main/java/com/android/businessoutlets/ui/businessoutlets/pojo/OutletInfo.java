/*
 * Plain data holder for one outlet, with name, addresses, phone, map location, area and code.
 */
package com.android.businessoutlets.ui.businessoutlets.pojo;

import com.baidu.mapapi.model.inner.GeoPoint;

public final class OutletInfo {

    public String name;
    public String address;
    public String phone;
    public String detailAddress;
    public GeoPoint location;
    public String area;//所属地区
    public String code;
}
