package com.android.dazhihui.richscan.camera;

import android.hardware.Camera;

/** Turns the flash of the open camera on as a torch (for scanning in the dark) and off. */
public final class TorchHelper {
    public static void enableTorch() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public static void disableTorch() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private static void setFlashMode(String mode) {
        CameraManager manager = CameraManager.getInstance();
        Camera camera = manager == null ? null : manager.camera;
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            java.util.List<String> modes = parameters.getSupportedFlashModes();
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            // a camera without a flash
        }
    }
}
