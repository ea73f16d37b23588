/*
 * Lets a bound Activity follow the accelerometer while the system auto-rotate setting is on.
 * OrientationListener turns each accelerometer sample into a tilt angle and posts it to the
 * handler. The handler asks the Activity for portrait, landscape or reverse landscape only when
 * that choice changes. RotationObserver watches the auto-rotate setting and registers or
 * unregisters the sensor listener to match. bindActivity must come before any sensor event or
 * setting change, because both the handler and the observer use the Activity; release stops
 * everything, and a later bindActivity starts it again.
 */
package com.android.dazhihui.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

public class ScreenRotationHelper {
    public static volatile ScreenRotationHelper instance;
    private Activity activity;
    private Sensor accelerometer;
    private ContentResolver resolver;
    private RotationObserver rotationObserver;
    private SensorManager sensorManager;
    private OrientationListener sensorListener;
    /**
     * Last orientation requested through the handler, used to skip repeated requests; the
     * constructor seeds it from the current configuration.
     */
    private int orientation;
    public int orientationMessage = 1000;
    /**
     * Built by the field initializers, before the constructor body runs, so it already exists when
     * the constructor passes it to the listener and the observer. It runs on the thread that
     * constructs the singleton.
     */
    private Handler handler = new Handler() {
        // Maps the tilt angle to a requested orientation; angles from 135 to 225 are ignored.
        public final void handleMessage(Message message) {
            if (message.what == ScreenRotationHelper.this.orientationMessage) {
                int orientation = message.arg1;
                // Values 8, 0 and 1 are the ActivityInfo constants for reverse landscape,
                // landscape and portrait. Boundary angles such as 45 or exactly 0, and the flat
                // reading -1, match no branch and leave the orientation unchanged.
                if (orientation > 45 && orientation < 135) {
                    if (ScreenRotationHelper.this.orientation != 8) {
                        ScreenRotationHelper.this.orientation = 8;
                        ScreenRotationHelper.this.activity.setRequestedOrientation(8);
                    }
                } else if (orientation > 225 && orientation < 315) {
                    if (ScreenRotationHelper.this.orientation != 0) {
                        ScreenRotationHelper.this.orientation = 0;
                        ScreenRotationHelper.this.activity.setRequestedOrientation(0);
                    }
                } else if (((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) && ScreenRotationHelper.this.orientation != 1) {
                    ScreenRotationHelper.this.orientation = 1;
                    ScreenRotationHelper.this.activity.setRequestedOrientation(1);
                }
            }
        }
    };

    public final class OrientationListener implements SensorEventListener {
        private Handler handler;

        public OrientationListener(Handler handler) {
            this.handler = handler;
        }

        public final void onSensorChanged(SensorEvent event) {
            float x = -event.values[0];
            float y = -event.values[1];
            float z = -event.values[2];
            int orientation = -1;
            // An angle is computed only when the squared tilt in the screen plane is at least a
            // quarter of the squared z part, meaning the device is not lying nearly flat;
            // otherwise -1 is posted.
            if (4.0f * ((x * x) + (y * y)) >= z * z) {
                // 57.29578 converts radians to degrees. A sample of (9.8, 0, 0) gives x = -9.8 and
                // y = 0, so atan2 is 180 degrees; 90 - 180 = -90 wraps to 270, which the handler
                // maps to landscape.
                orientation = 90 - Math.round(((float) Math.atan2((double) (-y), (double) x)) * 57.29578f);
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            if (this.handler != null) {
                this.handler.obtainMessage(ScreenRotationHelper.this.orientationMessage, orientation, 0).sendToTarget();
            }
        }

        public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    private final class RotationObserver extends ContentObserver {
        public RotationObserver(Handler handler) {
            super(handler);
        }

        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The setting reads 1 when auto-rotate is on.
            if (ScreenRotationHelper.isAutoRotateOn(ScreenRotationHelper.this.activity) == 1) {
                ScreenRotationHelper.this.sensorManager.registerListener(ScreenRotationHelper.this.sensorListener, ScreenRotationHelper.this.accelerometer, SensorManager.SENSOR_DELAY_UI);
            } else {
                ScreenRotationHelper.this.sensorManager.unregisterListener(ScreenRotationHelper.this.sensorListener);
            }
        }

        public final void register() {
            // Unregistering first stops repeated calls, from the constructor and from each
            // bindActivity, from stacking duplicate registrations.
            ScreenRotationHelper.this.resolver.unregisterContentObserver(this);
            ScreenRotationHelper.this.resolver.registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"), false, this);
        }
    }

    /**
     * Returns the raw setting value, normally 1 for on and 0 for off, and 0 when the setting does
     * not exist.
     */
    public static int isAutoRotateOn(Context context) {
        int isAutoRotateOn = 0;
        try {
            return Settings.System.getInt(context.getContentResolver(), "accelerometer_rotation");
        } catch (Settings.SettingNotFoundException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return isAutoRotateOn;
        }
    }

    public static ScreenRotationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenRotationHelper.class) {
                if (instance == null) {
                    instance = new ScreenRotationHelper(context);
                }
            }
        }
        return instance;
    }

    private ScreenRotationHelper(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.sensorListener = new OrientationListener(this.handler);
        // The resolver must be set before register, which uses it.
        this.resolver = context.getContentResolver();
        this.rotationObserver = new RotationObserver(this.handler);
        this.rotationObserver.register();
        this.orientation = context.getResources().getConfiguration().orientation;
    }

    public final void bindActivity(Activity activity) {
        this.activity = activity;
        this.rotationObserver.register();
        // Applies the current setting at once, since the observer only reacts to later changes; 2
        // is SENSOR_DELAY_UI.
        if (isAutoRotateOn(this.activity) == 1) {
            this.sensorManager.registerListener(this.sensorListener, this.accelerometer, 2);
        } else {
            this.sensorManager.unregisterListener(this.sensorListener);
        }
    }

    public final void release() {
        // The observer and the sensor are detached, and queued angle messages are dropped, before
        // the Activity is cleared, since both the observer and the handler use it.
        this.resolver.unregisterContentObserver(this.rotationObserver);
        this.sensorManager.unregisterListener(this.sensorListener);
        this.handler.removeMessages(this.orientationMessage);
        this.activity = null;
    }
}
