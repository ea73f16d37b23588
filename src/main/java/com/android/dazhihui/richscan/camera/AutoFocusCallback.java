package com.android.dazhihui.richscan.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/** When focusing ends, tells the handler that asked (after a pause, so focusing goes on). */
public final class AutoFocusCallback implements Camera.AutoFocusCallback {
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    void setHandler(Handler autoFocusHandler, int autoFocusMessage) {
        this.autoFocusHandler = autoFocusHandler;
        this.autoFocusMessage = autoFocusMessage;
    }

    /** Forgets the handler (null): a focus ending later tells no one. */
    public void setHandler(Handler autoFocusHandler) {
        this.autoFocusHandler = autoFocusHandler;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (autoFocusHandler != null) {
            Message message = autoFocusHandler.obtainMessage(autoFocusMessage, success);
            autoFocusHandler.sendMessageDelayed(message, CameraManager.autoFocusInterval());
            autoFocusHandler = null;
        }
    }
}
