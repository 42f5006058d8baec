package com.zaltatro.common.app.monitor.init;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zaltatro.common.app.monitor.MonitorManager;
import com.zaltatro.common.app.monitor.component.ComponentMonitor;

/** Readies a monitored process: each activity made from then on is recorded as a component. */
public final class ProcessInitializer {

    private ProcessInitializer() {
    }

    public static void init() {
        ((Application) MonitorManager.getInstance().getContext().getApplicationContext())
                .registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        ComponentMonitor.getInstance().recordComponent(activity);
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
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
}
