package com.android.dazhihui.richscan.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;

/**
 * The camera of the scanning screen, one for the process: RichScanActivity opens and sets it up,
 * the decode handler asks it for preview frames and auto focus, and it is closed when the screen
 * pauses.
 */
public final class CameraManager {
    public static final int SDK_INT = Build.VERSION.SDK_INT;
    /** Auto focus is asked for again this long after it ends. */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
    private static CameraManager instance;

    public final CameraConfigurationManager configManager;
    public Camera camera;
    /** The screen and camera resolutions have been worked out. */
    public boolean initialized;
    public boolean previewing;
    /**
     * Old Cupcake cameras deliver frames only through a preview callback kept set (one-shot
     * callbacks lose frames there); later ones get a one-shot callback per frame asked for.
     */
    public final boolean usePreviewCallback;
    public final PreviewCallback previewCallback;
    public final AutoFocusCallback autoFocusCallback;

    private CameraManager(Context context) {
        configManager = new CameraConfigurationManager(context);
        usePreviewCallback = SDK_INT > 3;
        previewCallback = new PreviewCallback(configManager, usePreviewCallback);
        autoFocusCallback = new AutoFocusCallback();
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new CameraManager(context);
        }
    }

    public static CameraManager getInstance() {
        return instance;
    }

    public boolean isOpen() {
        return camera != null;
    }

    /** Turns the torch off and gives the camera back. */
    public void close() {
        if (camera != null) {
            TorchHelper.disableTorch();
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /** The next preview frame goes to handler as a message of this what (data, width, height). */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewCallback.setHandler(handler, message);
            if (usePreviewCallback) {
                camera.setOneShotPreviewCallback(previewCallback);
            } else {
                camera.setPreviewCallback(previewCallback);
            }
        }
    }

    /** Focuses; when done, handler gets a message of this what after a pause. */
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusCallback.setHandler(handler, message);
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                // a camera without auto focus: frames are decoded as they come
            }
        }
    }

    static long autoFocusInterval() {
        return AUTO_FOCUS_INTERVAL_MS;
    }
}
