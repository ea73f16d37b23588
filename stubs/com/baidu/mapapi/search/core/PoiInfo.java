package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** Stands in for the Baidu map SDK's place found by a search (the map service is not rebuilt). */
public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
}
