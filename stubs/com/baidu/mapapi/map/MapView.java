package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stands in for the Baidu map SDK's map view (the map service is not rebuilt): a frame holding its
 * map that draws no tiles, only each marker's image where it lies from the map's centre.
 */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        MapStatus status = map.getMapStatus();
        if (status == null || status.target == null) {
            return;
        }
        // pixels a degree at this zoom: the world is 256 * 2^zoom pixels wide
        double scale = 256 * Math.pow(2, status.zoom) / 360;
        for (MarkerOptions marker : map.getOverlays()) {
            if (marker.icon == null || marker.position == null) {
                continue;
            }
            Drawable image = getContext().getDrawable(marker.icon.resourceId);
            int x = getWidth() / 2 + (int) Math.round((marker.position.longitude - status.target.longitude) * scale);
            int y = getHeight() / 2 - (int) Math.round((marker.position.latitude - status.target.latitude) * scale);
            int half = image.getIntrinsicWidth() / 2;
            image.setBounds(x - half, y - image.getIntrinsicHeight(), x + half, y);
            image.draw(canvas);
        }
    }

    public BaiduMap getMap() {
        return map;
    }

    public static void setMapCustomEnable(boolean enable) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
