package com.zaltatro.android.netmusic.radio.runner;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.zaltatro.framework.service.entity.RunLocationListener;
import com.zaltatro.framework.service.entity.RunMaplocation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records a run: while it is enabled and started it takes the GPS fixes (kept as the run's
 * track, with its distance and average speed) and the accelerometer's last values, and tells
 * its listeners of each new fix.
 */
public class RunLocationManager implements LocationListener, SensorEventListener {

    private static volatile RunLocationManager instance;

    private final Context context;
    private final List<RunMaplocation> history = new ArrayList<>();
    private final List<RunLocationListener> listeners = new CopyOnWriteArrayList<>();
    private boolean enabled = true;
    private boolean started;
    private long startTime;
    private double distance;
    private RunMaplocation current;
    private float[] sensorValues = new float[3];

    private RunLocationManager(Context context) {
        this.context = context != null && context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static RunLocationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RunLocationManager.class) {
                if (instance == null) {
                    instance = new RunLocationManager(context);
                }
            }
        }
        return instance;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            stop();
        }
    }

    public synchronized void start() {
        if (!enabled || started || context == null) {
            return;
        }
        started = true;
        startTime = System.currentTimeMillis();
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 2, this, Looper.getMainLooper());
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // no location permission or no GPS: the run goes on without a track
        }
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public synchronized void stop() {
        if (!started || context == null) {
            return;
        }
        started = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public synchronized void reset() {
        history.clear();
        distance = 0;
        current = null;
        startTime = started ? System.currentTimeMillis() : 0;
    }

    public synchronized RunMaplocation getLastLocation() {
        return history.size() > 1 ? history.get(history.size() - 2) : null;
    }

    public synchronized RunMaplocation getCurrentLocation() {
        return current;
    }

    public synchronized List<RunMaplocation> getLocationHistory() {
        return new ArrayList<>(history);
    }

    /** Metres run so far. */
    public synchronized double getDistance() {
        return distance;
    }

    /** Metres per second since the run started. */
    public synchronized float getAverageSpeed() {
        long seconds = startTime > 0 ? (System.currentTimeMillis() - startTime) / 1000 : 0;
        return seconds > 0 ? (float) (distance / seconds) : 0f;
    }

    public synchronized float[] getSensorValues() {
        return sensorValues.clone();
    }

    public void addListener(RunLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RunLocationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onLocationChanged(Location location) {
        RunMaplocation fix = new RunMaplocation();
        fix.setTime(location.getTime());
        fix.setLatitude(location.getLatitude());
        fix.setLongitude(location.getLongitude());
        fix.setAccuracy(location.getAccuracy());
        Bundle extras = location.getExtras();
        fix.setSatellites(extras != null ? extras.getInt("satellites") : 0);
        synchronized (this) {
            if (current != null) {
                float[] result = new float[1];
                Location.distanceBetween(current.getLatitude(), current.getLongitude(),
                        fix.getLatitude(), fix.getLongitude(), result);
                distance += result[0];
            }
            current = fix;
            history.add(fix);
        }
        for (RunLocationListener listener : listeners) {
            try {
                listener.onLocationChanged(fix);
            } catch (RemoteException e) {
                listeners.remove(listener);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        sensorValues = event.values.clone();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
