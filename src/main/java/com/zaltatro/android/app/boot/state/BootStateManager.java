package com.zaltatro.android.app.boot.state;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zaltatro.common.utils.SystemUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether the app is still starting: the start is complete once the first screen has shown
 * (resumed). Listeners added before then hear of it once.
 */
public class BootStateManager {

    private static volatile BootStateManager instance;

    private final List<BootNotifier.Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean completed;

    public static BootStateManager getInstance() {
        if (instance == null) {
            synchronized (BootStateManager.class) {
                if (instance == null) {
                    instance = new BootStateManager();
                }
            }
        }
        return instance;
    }

    private BootStateManager() {
        Context app = SystemUtils.getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityResumed(Activity activity) {
                    onFirstScreenShown();
                }
                @Override public void onActivityCreated(Activity activity, Bundle state) { }
                @Override public void onActivityStarted(Activity activity) { }
                @Override public void onActivityPaused(Activity activity) { }
                @Override public void onActivityStopped(Activity activity) { }
                @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
                @Override public void onActivityDestroyed(Activity activity) { }
            });
        }
    }

    private void onFirstScreenShown() {
        if (completed) {
            return;
        }
        completed = true;
        for (BootNotifier.Listener listener : listeners) {
            listener.onBootCompleted();
        }
    }

    public boolean isBooting() {
        return !completed;
    }

    /** Whether the first screen has shown, so that the full config may be read. */
    public boolean isReady() {
        return completed;
    }

    public boolean isBootCompleted() {
        return completed;
    }

    public void addListener(BootNotifier.Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(BootNotifier.Listener listener) {
        listeners.remove(listener);
    }
}
