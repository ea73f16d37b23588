package com.android.dazhihui.richscan.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;
import java.util.regex.Pattern;

/** The screen and camera resolutions and the preview format of the scanning camera. */
public final class CameraConfigurationManager {
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");

    public final Context context;
    public Point screenResolution;
    public Point cameraResolution;
    public int previewFormat;
    public String previewFormatString;

    CameraConfigurationManager(Context context) {
        this.context = context;
    }

    /**
     * The preview size the camera supports that is closest to the screen (landscape, x the longer
     * side); the screen size rounded to multiples of 8 when the camera lists none.
     */
    public static Point getCameraResolution(Camera.Parameters parameters, Point screenResolution) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Point best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                int diff = Math.abs(size.width - screenResolution.x) + Math.abs(size.height - screenResolution.y);
                if (diff == 0) {
                    return new Point(size.width, size.height);
                }
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = new Point(size.width, size.height);
                }
            }
        }
        if (best == null) {
            best = new Point((screenResolution.x >> 3) << 3, (screenResolution.y >> 3) << 3);
        }
        return best;
    }

    /**
     * Of the zoom values a Motorola camera lists ("mot-zoom-values", in units), the one closest to
     * the wanted zoom (in tenths), in tenths.
     */
    public static int findBestMotZoomValue(String stringValues, int tenDesiredZoom) {
        int tenBestValue = 0;
        for (String stringValue : COMMA_PATTERN.split(stringValues)) {
            double value;
            try {
                value = Double.parseDouble(stringValue.trim());
            } catch (NumberFormatException e) {
                return tenDesiredZoom;
            }
            int tenValue = (int) (10.0 * value);
            if (Math.abs(tenDesiredZoom - tenValue) < Math.abs(tenDesiredZoom - tenBestValue)) {
                tenBestValue = tenValue;
            }
        }
        return tenBestValue;
    }
}
