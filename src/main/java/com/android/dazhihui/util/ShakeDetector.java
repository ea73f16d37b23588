/*
 * Reports a shake when any accelerometer axis exceeds a fixed force. The class does not register
 * itself: callers register it with the public sensorManager and set listener.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class ShakeDetector implements SensorEventListener {
    public SensorManager sensorManager = null;
    public OnShakeListener listener = null;

    public interface OnShakeListener {
        void onShake();
    }

    public ShakeDetector(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public final void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        // Type 1 is Sensor.TYPE_ACCELEROMETER. The threshold of 15 m/s² is above gravity's 9.8, so
        // a device at rest never triggers it. onShake runs for every qualifying sample, possibly
        // several times in one shake.
        if (sensorType == 1) {
            if (Math.abs(values[0]) > 15.0f || Math.abs(values[1]) > 15.0f || Math.abs(values[2]) > 15.0f) {
                if (this.listener != null) {
                    this.listener.onShake();
                }
            }
        }
    }

    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
