/*
 * CameraManager sets a handler and message code before each frame request. The next frame the
 * camera delivers is sent to that handler along with the camera resolution from the shared
 * configuration manager. The handler is then forgotten until the next request.
 */
package com.android.dazhihui.richscan.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/** Hands one preview frame (its bytes, width and height) to the handler that asked for it. */
public final class PreviewCallback implements Camera.PreviewCallback {
    private final CameraConfigurationManager configManager;
    private final boolean useOneShotPreviewCallback;
    private Handler previewHandler;
    private int previewMessage;

    PreviewCallback(CameraConfigurationManager configManager, boolean useOneShotPreviewCallback) {
        this.configManager = configManager;
        this.useOneShotPreviewCallback = useOneShotPreviewCallback;
    }

    public void setHandler(Handler previewHandler, int previewMessage) {
        this.previewHandler = previewHandler;
        this.previewMessage = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = configManager.cameraResolution;
        // When the callback stays set on the camera, it is cleared after the first frame so that
        // each request yields only one frame.
        if (!useOneShotPreviewCallback) {
            camera.setPreviewCallback(null);
        }
        // If the camera resolution has not been worked out yet, the frame is dropped and the
        // handler is kept for a later frame.
        if (previewHandler != null && cameraResolution != null) {
            // The decode handler reads arg1 as the width, arg2 as the height and obj as the frame
            // bytes.
            Message message = previewHandler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data);
            message.sendToTarget();
            previewHandler = null;
        }
    }
}
