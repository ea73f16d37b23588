package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stands in for the Baidu map SDK's marker (the map service is not rebuilt): where, which image, its layer. */
public class MarkerOptions {
    public LatLng position;
    public BitmapDescriptor icon;
    public int zIndex;
    public boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
