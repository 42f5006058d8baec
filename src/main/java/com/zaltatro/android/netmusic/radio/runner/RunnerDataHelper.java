package com.zaltatro.android.netmusic.radio.runner;

import android.content.Context;

import com.zaltatro.framework.service.entity.RunMaplocation;

/**
 * How good the GPS signal of the run is, from the last fix that RunLocationManager took.
 */
public class RunnerDataHelper {

    public static final int SIGNAL_NONE = 0;
    public static final int SIGNAL_WEAK = 1;
    public static final int SIGNAL_MEDIUM = 2;
    public static final int SIGNAL_STRONG = 3;

    private static volatile RunnerDataHelper instance;

    private final Context context;

    private RunnerDataHelper(Context context) {
        this.context = context;
    }

    public static RunnerDataHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (RunnerDataHelper.class) {
                if (instance == null) {
                    instance = new RunnerDataHelper(context);
                }
            }
        }
        return instance;
    }

    /** The number of satellites of the last fix, 0 without one. */
    public int getGpsSignalStrength() {
        RunMaplocation location = RunLocationManager.getInstance(context).getCurrentLocation();
        return location != null ? location.getSatellites() : 0;
    }

    /** SIGNAL_NONE to SIGNAL_STRONG, by the accuracy (metres) of the last fix. */
    public int getGpsSignalQuality() {
        RunMaplocation location = RunLocationManager.getInstance(context).getCurrentLocation();
        if (location == null || location.getAccuracy() <= 0) {
            return SIGNAL_NONE;
        }
        float accuracy = location.getAccuracy();
        if (accuracy <= 15) {
            return SIGNAL_STRONG;
        } else if (accuracy <= 40) {
            return SIGNAL_MEDIUM;
        }
        return SIGNAL_WEAK;
    }
}
