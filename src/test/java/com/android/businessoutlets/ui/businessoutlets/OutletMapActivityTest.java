/*
 * Opens OutletMapActivity with the city, address and coordinates as string extras. It then idles
 * the main looper until an overlay appears or 15 seconds pass. Finally it checks for exactly one
 * marker at the given coordinates and for the map status centred on that latitude.
 */
package com.android.businessoutlets.ui.businessoutlets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.dazhihui.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The outlet map: when the place search finds no place for the outlet's address (the map service
 * stand-in finds none), the map is centred on the outlet's own coordinates with a marker there.
 */
@RunWith(RobolectricTestRunner.class)
public class OutletMapActivityTest {
    @Test
    public void unknownAddressFallsBackToTheOutletsCoordinates() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OutletMapActivity.class)
                .putExtra("city", "上海").putExtra("address", "浦东新区世纪大道100号")
                .putExtra("lat", "31.2397").putExtra("lon", "121.4998");
        OutletMapActivity screen = Robolectric.buildActivity(OutletMapActivity.class, open).setup().get();
        BaiduMap map = ((MapView) screen.findViewById(R.id.mapView)).getMap();
        // The result arrives later, so the test polls every 20 ms and idles the main looper each
        // time to run posted callbacks.
        long end = System.currentTimeMillis() + 15000;
        while (map.getOverlays().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one overlay: the fallback adds a single marker, and nothing else may be drawn.
        assertEquals(1, map.getOverlays().size());
        MarkerOptions marker = map.getOverlays().get(0);
        // The latitude parsed from "31.2397" must match within 1e-9, so the activity may not round
        // or shift the coordinates.
        assertEquals(31.2397, marker.position.latitude, 1e-9);
        assertEquals(121.4998, marker.position.longitude, 1e-9);
        assertEquals(31.2397, map.getMapStatus().target.latitude, 1e-9);
    }
}
