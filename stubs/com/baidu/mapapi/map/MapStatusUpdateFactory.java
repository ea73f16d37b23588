package com.baidu.mapapi.map;

/** Stands in for the Baidu map SDK's factory of map state changes (the map service is not rebuilt). */
public final class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
