package com.baidu.mapapi.map;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Baidu map SDK's map (the map service is not rebuilt): keeps the state it was
 * moved to and the markers put on it, which its MapView draws (no tiles).
 */
public class BaiduMap {
    private MapStatus status;
    private final List<MarkerOptions> overlays = new ArrayList<>();
    /** The view that draws the map. */
    private final View view;

    BaiduMap(View view) {
        this.view = view;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        status = update.status;
        view.postInvalidate();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void addOverlay(MarkerOptions options) {
        overlays.add(options);
        view.postInvalidate();
    }

    public List<MarkerOptions> getOverlays() {
        return overlays;
    }
}
