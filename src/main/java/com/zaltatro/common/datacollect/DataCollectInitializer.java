package com.zaltatro.common.datacollect;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Joins the data collection to the app once: the collector starts and each activity that comes to
 * the front is recorded as a page shown.
 */
public final class DataCollectInitializer {
    private static final DataCollectInitializer INSTANCE = new DataCollectInitializer();

    private boolean attached;

    private DataCollectInitializer() {
    }

    public static DataCollectInitializer getInstance() {
        return INSTANCE;
    }

    /** Later calls, and a null application, do nothing. */
    public synchronized void attach(Application application) {
        if (attached || application == null) {
            return;
        }
        attached = true;
        DataCollector.getInstance().start();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                DataCollector.getInstance().trackPage(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public synchronized boolean isAttached() {
        return attached;
    }
}
