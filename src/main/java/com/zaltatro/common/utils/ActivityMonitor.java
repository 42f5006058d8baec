package com.zaltatro.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zaltatro.android.app.AppContextHolder;

/**
 * Watches the activity that registers (the main screen): while it is in front it stands as the
 * app's current activity in AppContextHolder, and the watch ends when it is destroyed.
 */
public class ActivityMonitor {

    private static final ActivityMonitor instance = new ActivityMonitor();

    public static ActivityMonitor getInstance() {
        return instance;
    }

    public void register(final Activity activity) {
        AppContextHolder.getInstance().setCurrentActivity(activity);
        final Application application = activity.getApplication();
        if (application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity) {
                    AppContextHolder.getInstance().setCurrentActivity(a);
                }
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    if (AppContextHolder.getInstance().getCurrentActivity() == a) {
                        AppContextHolder.getInstance().setCurrentActivity(null);
                    }
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }
}
