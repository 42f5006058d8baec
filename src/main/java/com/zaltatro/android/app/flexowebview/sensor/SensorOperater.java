package com.zaltatro.android.app.flexowebview.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * The motion sensors that web pages may listen to (the gyroscope, the accelerometer), shared by
 * the pages: a page registers while it shows and lets go when it pauses.
 */
public class SensorOperater {
    private static final SensorOperater instance = new SensorOperater();

    public static SensorOperater getInstance() {
        return instance;
    }

    private SensorManager manager() {
        Context context = KGCommonApplication.getContext();
        return context == null ? null : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /** True if the device has the sensor and the listener now hears it. */
    public boolean registerListener(SensorEventListener listener, int sensorType) {
        SensorManager manager = manager();
        if (manager == null || listener == null) {
            return false;
        }
        Sensor sensor = manager.getDefaultSensor(sensorType);
        return sensor != null && manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    /** The listener hears no sensor any more. */
    public void unregisterListener(SensorEventListener listener) {
        SensorManager manager = manager();
        if (manager != null && listener != null) {
            manager.unregisterListener(listener);
        }
    }
}
