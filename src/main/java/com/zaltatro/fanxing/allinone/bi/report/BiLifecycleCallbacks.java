/*
 * Application-wide activity lifecycle listener that logs each callback and keeps a running count
 * of activities that have started but not yet stopped, changed only under a private lock. When
 * built with flushOnPause set, each activity pause asks the BiManager to flush stored events
 * through flush(false). That call hands the work to BiThreadPool, so the drain never runs on the
 * calling thread.
 */
package com.zaltatro.fanxing.allinone.bi.report;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * 监听APP的前后台变换，进行事件触发处理
 */
class BiLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * A separate monitor is needed because activeCount is a boxed Integer: each ++ or -- replaces
     * the object, so synchronizing on the counter itself would not give one shared lock.
     */
    private final Object lock = new Object();
    private Integer activeCount = 0;
    private final BiManager reporter;
    private boolean flushOnPause;

    /**
     * Instances are created and registered by the BiManager constructor.
     */
    public BiLifecycleCallbacks(BiManager reporter, boolean flushOnPause) {
        this.reporter = reporter;
        this.flushOnPause = flushOnPause;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d("BiLifecycle","onActivityCreated: ");
        int current = activeCount;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d("BiLifecycle","onActivityResumed: ");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d("BiLifecycle","onActivityPaused: ");
        int current = activeCount;
        if (flushOnPause) {
            reporter.flush(false);
            return;
        }
    }


    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (lock) {
            activeCount++;
            Log.d("BiLifecycle","onActivityStarted: " + activeCount);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (lock) {
            activeCount--;
            Log.d("BiLifecycle","onActivityStopped: "+activeCount);
            try {
                if (activeCount == 0) {
                    int current = activeCount;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d("BiLifecycle","onActivitySaveInstanceState: ");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d("BiLifecycle","onActivityDestroyed: ");
        int current = activeCount;
    }
}
