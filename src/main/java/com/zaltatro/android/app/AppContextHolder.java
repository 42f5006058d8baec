package com.zaltatro.android.app;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the activity in front (weakly) and tells listeners when the app comes to the foreground
 * or goes to the background. The activity tracker feeds it.
 */
public class AppContextHolder {
    /** Told when the app comes to the foreground or goes to the background. */
    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }

    /** Told when the app comes to the foreground or goes to the background. */
    public interface AppStateListener {
        void onAppForeground();

        void onAppBackground();
    }

    private static volatile AppContextHolder instance;

    private final List<ForegroundListener> foregroundListeners = new CopyOnWriteArrayList<>();
    private final List<AppStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private WeakReference<Activity> currentActivity;

    public static AppContextHolder getInstance() {
        if (instance == null) {
            synchronized (AppContextHolder.class) {
                if (instance == null) {
                    instance = new AppContextHolder();
                }
            }
        }
        return instance;
    }

    /** Drops the holder with its activity and listeners, when the main screen goes. */
    public static void release() {
        instance = null;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity == null ? null : new WeakReference<>(activity);
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public Context getCurrentContext() {
        return getCurrentActivity();
    }

    public void addForegroundListener(ForegroundListener listener) {
        if (listener != null && !foregroundListeners.contains(listener)) {
            foregroundListeners.add(listener);
        }
    }

    public void removeForegroundListener(ForegroundListener listener) {
        foregroundListeners.remove(listener);
    }

    public void addListener(AppStateListener listener) {
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeListener(AppStateListener listener) {
        stateListeners.remove(listener);
    }

    public void onForeground() {
        for (ForegroundListener listener : foregroundListeners) {
            listener.onForeground();
        }
        for (AppStateListener listener : stateListeners) {
            listener.onAppForeground();
        }
    }

    public void onBackground() {
        for (ForegroundListener listener : foregroundListeners) {
            listener.onBackground();
        }
        for (AppStateListener listener : stateListeners) {
            listener.onAppBackground();
        }
    }
}
