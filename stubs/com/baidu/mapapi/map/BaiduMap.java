package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Baidu map SDK's map (the map service is not rebuilt): keeps the state it was
 * moved to and the markers put on it, and draws no tiles.
 */
public class BaiduMap {
    private MapStatus status;
    private final List<MarkerOptions> overlays = new ArrayList<>();

    public void animateMapStatus(MapStatusUpdate update) {
        status = update.status;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void addOverlay(MarkerOptions options) {
        overlays.add(options);
    }

    public List<MarkerOptions> getOverlays() {
        return overlays;
    }
}
