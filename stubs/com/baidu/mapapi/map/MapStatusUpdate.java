package com.baidu.mapapi.map;

/** Stands in for the Baidu map SDK's change of the map state (the map service is not rebuilt). */
public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
