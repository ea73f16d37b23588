/*
 * Runs on the scanning screen's thread and switches between states: PREVIEW while frames are being
 * decoded, SUCCESS once a code is read, and back to PREVIEW on RESTART_PREVIEW. Each DECODE_FAILED
 * asks the camera for one more frame for the decode thread, so frames are decoded one after
 * another. Each AUTO_FOCUS asks for focusing again.
 */
package com.android.dazhihui.richscan.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.android.dazhihui.richscan.RichScanActivity;
import com.android.dazhihui.richscan.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * The scanning screen's side of the decoding: starts the decode thread and the preview, asks for a
 * frame at a time until one decodes, keeps the camera focusing, and hands the result to the screen.
 */
public final class CaptureActivityHandler extends Handler {
    public static final int AUTO_FOCUS = 1;
    public static final int DECODE_SUCCEEDED = 2;
    public static final int DECODE_FAILED = 3;
    public static final int DECODE = 4;
    public static final int RESTART_PREVIEW = 5;
    public static final int QUIT = 7;

    public enum HandlerState {
        PREVIEW,
        SUCCESS,
        DONE
    }

    private final RichScanActivity activity;
    public final DecodeThread decodeThread;
    public HandlerState state;

    public CaptureActivityHandler(RichScanActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, this, decodeFormats, characterSet);
        decodeThread.start();
        // The state starts as SUCCESS because restartPreviewAndDecode acts only from SUCCESS, and
        // that call starts the first round.
        state = HandlerState.SUCCESS;
        // The preview must be running first, because requestPreviewFrame and requestAutoFocus do
        // nothing unless the camera is previewing.
        CameraManager.getInstance().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                // Focusing goes on while frames are being decoded.
                if (state == HandlerState.PREVIEW) {
                    // After a success no new request is made, and since the focus callback forgets
                    // its handler after one message, focusing stops until the preview restarts.
                    CameraManager.getInstance().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                state = HandlerState.SUCCESS;
                // The picture travels in the message's bundle under BARCODE_BITMAP; without a
                // bundle the screen gets null.
                Bitmap barcode = message.getData() == null ? null : (Bitmap) message.getData().getParcelable(DecodeHandler.BARCODE_BITMAP);
                activity.handleDecode((Result) message.obj, barcode);
                break;
            case DECODE_FAILED:
                // Not found in this frame: the next one is tried.
                state = HandlerState.PREVIEW;
                // getHandler waits until the decode thread has created its handler.
                CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), DECODE);
                break;
            default:
                break;
        }
    }

    private void restartPreviewAndDecode() {
        // The guard makes a RESTART_PREVIEW that arrives while already in PREVIEW do nothing, so
        // no second frame is requested.
        if (state == HandlerState.SUCCESS) {
            state = HandlerState.PREVIEW;
            CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), DECODE);
            CameraManager.getInstance().requestAutoFocus(this, AUTO_FOCUS);
            activity.viewfinderView.drawViewfinder();
        }
    }
}
