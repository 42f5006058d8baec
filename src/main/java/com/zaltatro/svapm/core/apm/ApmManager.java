/*
 * A process-wide singleton implementing ApmStatisticsListener that forwards every call to the
 * ApmStatisticsMgr instance. Its one change to the data is in the three end callbacks, where a
 * timestamp of -2 is replaced with SystemClock.elapsedRealtime before forwarding. Every other
 * method passes its arguments through unchanged.
 */
package com.zaltatro.svapm.core.apm;

import android.os.SystemClock;

/**
 * @info ApmManager
 */

public class ApmManager implements ApmStatisticsListener {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance
     * without taking the lock on every call.
     */
    private static volatile ApmManager instance;
    /**
     * Set once when the instance is built; every listener method forwards to it.
     */
    private ApmStatisticsListener dispatcher = ApmStatisticsMgr.getInstance();

    private ApmManager() {
    }

    public static ApmManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (ApmManager.class) {
                if (instance == null) {
                    instance = new ApmManager();
                }
            }
        }
        return instance;
    }

    // -2 stands for "use the current time"
    @Override
    public void onEnd(ApmData2 apmData, long timestamp) {
        // ApmData2.end passes an elapsedRealtime value, which is never negative, so this
        // substitution applies only to callers that pass -2.
        timestamp = (-2 == timestamp ? SystemClock.elapsedRealtime() : timestamp);
        dispatcher.onEnd(apmData, timestamp);
    }

    @Override
    public void onEndRequest(ApmData2 apmData, long timestamp) {
        timestamp = (-2 == timestamp ? SystemClock.elapsedRealtime() : timestamp);
        dispatcher.onEndRequest(apmData, timestamp);
    }

    @Override
    public void onEndLoadViews(ApmData2 apmData, long timestamp) {
        timestamp = (-2 == timestamp ? SystemClock.elapsedRealtime() : timestamp);
        dispatcher.onEndLoadViews(apmData, timestamp);
    }

    @Override
    public boolean hasBean(ApmData2 apmData) {
        return dispatcher.hasBean(apmData);
    }

    @Override
    public boolean hasStarted(ApmData2 apmData) {
        return dispatcher.hasStarted(apmData);
    }

    @Override
    public boolean hasRequestStarted(ApmData2 apmData) {
        return dispatcher.hasRequestStarted(apmData);
    }

    @Override
    public void onAddKeyValue(ApmData2 apmData, String key, String value) {
        dispatcher.onAddKeyValue(apmData, key, value);
    }

    @Override
    public void checkStaticOverAndSend(ApmData2 apmData) {
        dispatcher.checkStaticOverAndSend(apmData);
    }

    @Override
    public void removeBean(ApmData2 apmData) {
        dispatcher.removeBean(apmData);
    }

    @Override
    public void onSuccess(ApmData2 apmData, boolean success) {
        dispatcher.onSuccess(apmData, success);
    }

    @Override
    public void onNetQuality(NetQualityEntity entity) {
        dispatcher.onNetQuality(entity);
    }

}
