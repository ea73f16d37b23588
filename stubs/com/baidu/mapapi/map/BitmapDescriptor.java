package com.baidu.mapapi.map;

/** Stands in for the Baidu map SDK's marker image (the map service is not rebuilt): the drawable it was made from. */
public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
