/*
 * Runs a portrait barcode-scanning screen: it opens the shared CameraManager camera once a preview
 * surface exists, sets preview size, flash, zoom and orientation, and hands decoding to a
 * CaptureActivityHandler. The surface callbacks and onResume both lead into initCamera, with
 * hasSurface deciding which of them does it. onPause tears down the handler and its decode thread
 * before closing the camera. On a successful decode, handleDecode shows the captured bitmap, gives
 * feedback and passes the text to the subclass's handleResult. CameraManager.init must run in
 * onCreate before any getInstance call.
 */
package com.android.dazhihui.richscan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.dazhihui.richscan.camera.CameraConfigurationManager;
import com.android.dazhihui.richscan.camera.CameraManager;
import com.android.dazhihui.richscan.camera.TorchHelper;
import com.android.dazhihui.richscan.decoding.CaptureActivityHandler;
import com.android.dazhihui.richscan.decoding.FinishListener;
import com.android.dazhihui.richscan.decoding.InactivityTimer;
import com.android.dazhihui.richscan.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Vector;

public abstract class RichScanActivity extends FragmentActivity implements SurfaceHolder.Callback {
    private static final String TAG = "RichScanActivity";
    public CaptureActivityHandler handler;
    public ViewfinderView viewfinderView;
    /**
     * True while the preview surface exists; set in surfaceCreated and cleared in
     * surfaceDestroyed, it lets onResume open the camera directly when the surface survived a
     * pause.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Whether initCamera turns the torch on; read from the launching intent's lightOn extra,
     * default true.
     */
    private boolean lightOn = true;
    /**
     * Rewinds the beep after each playback so the next start plays it from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public final void onCompletion(MediaPlayer mp) {
            mp.seekTo(0);
        }
    };

    /**
     * Receives the decoded text of each scan; handleDecode calls it last, after the visual and
     * vibration feedback.
     */
    protected abstract void handleResult(String result);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.richscan);
        // CameraManager is initialised with the application context here, before onResume or the
        // surface callback reach getInstance.
        CameraManager.init(getApplication());
        this.viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        ((ImageView) findViewById(R.id.head_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                RichScanActivity.this.finish();
            }
        });
        this.inactivityTimer = new InactivityTimer(this);
        this.hasSurface = false;
        Intent data = getIntent();
        if (data != null) {
            this.lightOn = data.getBooleanExtra("lightOn", true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        surfaceHolder.setType(3);
        // If the surface already exists, surfaceCreated will not fire again, so the camera is
        // opened here; otherwise the registered callback opens it once the surface is ready.
        if (this.hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(3);
        }
        // Null formats and charset are what the handler created in initCamera receives.
        this.decodeFormats = null;
        this.characterSet = null;
        // The beep sound is switched off regardless of the ringer mode
        this.playBeep = false;
        if (((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            this.playBeep = false;
        }
        // The player is built once and reused; if loading the beep resource fails it stays null
        // and handleDecode skips the sound.
        if (this.playBeep && this.mediaPlayer == null) {
            setVolumeControlStream(3);
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setAudioStreamType(3);
            this.mediaPlayer.setOnCompletionListener(this.beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                this.mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                this.mediaPlayer.setVolume(0.1f, 0.1f);
                this.mediaPlayer.prepare();
            } catch (IOException e) {
                this.mediaPlayer = null;
            }
        }
        this.vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Teardown runs only when a handler exists: it marks the handler DONE, stops the preview,
        // detaches the preview and autofocus callbacks from any handler, then stops the decode
        // thread.
        if (this.handler != null) {
            CaptureActivityHandler captureActivityHandler = this.handler;
            captureActivityHandler.state = CaptureActivityHandler.HandlerState.DONE;
            CameraManager cameraManager = CameraManager.getInstance();
            if (cameraManager.camera != null && cameraManager.previewing) {
                if (!cameraManager.usePreviewCallback) {
                    cameraManager.camera.setPreviewCallback(null);
                }
                cameraManager.camera.stopPreview();
                cameraManager.previewCallback.setHandler(null, 0);
                cameraManager.autoFocusCallback.setHandler(null);
                cameraManager.previewing = false;
            }
            // The message goes to the decode thread's own handler; join then blocks until that
            // thread ends, and an interrupt just abandons the wait.
            Message.obtain(captureActivityHandler.decodeThread.getHandler(), 7).sendToTarget();
            try {
                captureActivityHandler.decodeThread.join();
            } catch (InterruptedException e) {
            }
            // Queued messages with these two codes are discarded so none is handled after the
            // handler reference is dropped; initCamera creates a new handler on the next open.
            captureActivityHandler.removeMessages(2);
            captureActivityHandler.removeMessages(3);
            this.handler = null;
        }
        // The camera is closed whether or not a handler existed.
        CameraManager.getInstance().close();
    }

    @Override
    protected void onDestroy() {
        InactivityTimer inactivityTimer = this.inactivityTimer;
        inactivityTimer.cancel();
        inactivityTimer.executor.shutdown();
        super.onDestroy();
    }

    /**
     * Opens and configures the camera at most once per open/close cycle: it returns at once if
     * CameraManager reports it open, and only touches hardware when the camera field is null. Any
     * IOException or RuntimeException, including a null from Camera.open, shows the error dialog
     * and returns before a handler is created; otherwise a CaptureActivityHandler is created if
     * none exists.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (CameraManager.getInstance().isOpen()) {
            return;
        }
        try {
            CameraManager cameraManager = CameraManager.getInstance();
            boolean torchOn = this.lightOn;
            if (cameraManager.camera == null) {
                cameraManager.camera = Camera.open();
                if (cameraManager.camera == null) {
                    throw new IOException();
                }
                cameraManager.camera.setPreviewDisplay(surfaceHolder);
                // Screen and camera resolutions are measured once per CameraManager, guarded by
                // initialized; later opens reuse the stored cameraResolution.
                if (!cameraManager.initialized) {
                    cameraManager.initialized = true;
                    CameraConfigurationManager configManager = cameraManager.configManager;
                    Camera.Parameters parameters = cameraManager.camera.getParameters();
                    configManager.previewFormat = parameters.getPreviewFormat();
                    configManager.previewFormatString = parameters.get("preview-format");
                    new StringBuilder("Default preview format: ").append(configManager.previewFormat).append('/').append(configManager.previewFormatString);
                    Display display = ((WindowManager) configManager.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    configManager.screenResolution = new Point(display.getWidth(), display.getHeight());
                    new StringBuilder("Screen resolution: ").append(configManager.screenResolution);
                    // The camera works in landscape, so the longer side goes to x
                    Point screenResolutionForCamera = new Point();
                    screenResolutionForCamera.x = configManager.screenResolution.x;
                    screenResolutionForCamera.y = configManager.screenResolution.y;
                    // For example a 720x1280 portrait screen becomes 1280x720, which is passed to
                    // getCameraResolution along with the camera parameters.
                    if (configManager.screenResolution.x < configManager.screenResolution.y) {
                        screenResolutionForCamera.x = configManager.screenResolution.y;
                        screenResolutionForCamera.y = configManager.screenResolution.x;
                    }
                    configManager.cameraResolution = CameraConfigurationManager.getCameraResolution(parameters, screenResolutionForCamera);
                    new StringBuilder("Camera resolution: ").append(configManager.screenResolution);
                }
                CameraConfigurationManager configManager = cameraManager.configManager;
                Camera camera = cameraManager.camera;
                Camera.Parameters parameters = camera.getParameters();
                new StringBuilder("Setting preview size: ").append(configManager.cameraResolution);
                parameters.setPreviewSize(configManager.cameraResolution.x, configManager.cameraResolution.y);
                if (Build.MODEL.contains("Behold II") && CameraManager.SDK_INT == 3) {
                    parameters.set("flash-value", 1);
                } else {
                    parameters.set("flash-value", 2);
                }
                parameters.set("flash-mode", "off");
                String zoomSupported = parameters.get("zoom-supported");
                // A missing zoom-supported key is treated as supported.
                if (zoomSupported == null || Boolean.parseBoolean(zoomSupported)) {
                    // Zoom values are handled in tenths
                    String maxZoom = parameters.get("max-zoom");
                    // The target starts at 27 tenths, that is 2.7x, and the device limits below
                    // can only lower or snap it.
                    int tenDesiredZoom = 27;
                    if (maxZoom != null) {
                        try {
                            // For example max-zoom 2.0 gives 20, which caps the target at 20.
                            int tenMaxZoom = (int) (Double.parseDouble(maxZoom) * 10.0);
                            if (27 > tenMaxZoom) {
                                tenDesiredZoom = tenMaxZoom;
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                    String takingPictureZoomMax = parameters.get("taking-picture-zoom-max");
                    if (takingPictureZoomMax != null) {
                        try {
                            // This key is parsed as an integer already in tenths, and it only ever
                            // lowers the target.
                            int tenMaxZoom = Integer.parseInt(takingPictureZoomMax);
                            if (tenDesiredZoom > tenMaxZoom) {
                                tenDesiredZoom = tenMaxZoom;
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                    String motZoomValues = parameters.get("mot-zoom-values");
                    if (motZoomValues != null) {
                        tenDesiredZoom = CameraConfigurationManager.findBestMotZoomValue(motZoomValues, tenDesiredZoom);
                    }
                    String motZoomStep = parameters.get("mot-zoom-step");
                    if (motZoomStep != null) {
                        try {
                            // Rounds the target down to a multiple of the step: step 0.5 gives 5
                            // tenths, so a target of 27 becomes 25 and is sent below as zoom 2.5;
                            // a step of 0.1 parses to 1 and leaves the target unchanged.
                            int tenZoomStep = (int) (Double.parseDouble(motZoomStep.trim()) * 10.0);
                            if (tenZoomStep > 1) {
                                tenDesiredZoom -= tenDesiredZoom % tenZoomStep;
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                    // The zoom key is written only if the device reported max-zoom or
                    // mot-zoom-values, so a device with neither keeps its own zoom.
                    if (maxZoom != null || motZoomValues != null) {
                        parameters.set("zoom", String.valueOf(tenDesiredZoom / 10.0));
                    }
                    if (takingPictureZoomMax != null) {
                        parameters.set("taking-picture-zoom", tenDesiredZoom);
                    }
                }
                if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
                    // Rotate the preview to portrait via reflection
                    try {
                        // setDisplayOrientation is looked up reflectively and any failure is
                        // swallowed, so where it is unavailable the preview stays unrotated.
                        Method method = camera.getClass().getMethod("setDisplayOrientation", int.class);
                        if (method != null) {
                            method.invoke(camera, 90);
                        }
                    } catch (Exception e) {
                    }
                }
                // All parameter changes take effect in this single call; the torch is enabled only
                // after it.
                camera.setParameters(parameters);
                if (torchOn) {
                    TorchHelper.enableTorch();
                }
            }
        } catch (IOException e) {
            showCameraErrorDialog();
            return;
        } catch (RuntimeException e) {
            showCameraErrorDialog();
            return;
        }
        // Created once per open; it lives until onPause clears it.
        if (this.handler == null) {
            this.handler = new CaptureActivityHandler(this, this.decodeFormats, this.characterSet);
        }
    }

    /**
     * Both the OK button and cancelling the dialog go to a FinishListener bound to this activity.
     */
    private void showCameraErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.richscan_msg_camera_framework_bug));
        builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag keeps a repeated callback from opening the camera twice.
        if (!this.hasSurface) {
            this.hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is closed as soon as the surface it previews into is gone.
        this.hasSurface = false;
        CameraManager.getInstance().close();
    }

    /**
     * Size changes are ignored; the preview size is fixed when initCamera configures the camera.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Handles a successful decode: restarts the inactivity timer, puts the barcode bitmap on the
     * viewfinder and redraws it, plays the beep if it was loaded, vibrates for 200 ms, then calls
     * handleResult.
     */
    public final void handleDecode(Result rawResult, Bitmap barcode) {
        this.inactivityTimer.onActivity();
        ViewfinderView viewfinderView = this.viewfinderView;
        viewfinderView.resultBitmap = barcode;
        viewfinderView.invalidate();
        if (this.playBeep && this.mediaPlayer != null) {
            this.mediaPlayer.start();
        }
        if (this.vibrate) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
        }
        // Passes the text of the decode result on to the subclass.
        handleResult(rawResult.getText());
    }
}
