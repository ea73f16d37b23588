package com.baidu.mapapi.map;

/** Stands in for the Baidu map SDK's marker image factory (the map service is not rebuilt). */
public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
