package com.zaltatro.common.app.monitor.collector;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zaltatro.common.app.monitor.MonitorManager;

/**
 * Watches the window of the activity in front: each time its size changes after a layout, the
 * listener is told the new width and height.
 */
public class ViewCollector implements Application.ActivityLifecycleCallbacks, ViewTreeObserver.OnGlobalLayoutListener {
    private static final ViewCollector INSTANCE = new ViewCollector();

    public interface ViewCollectorListener {
        void onUpdate(int width, int height);
    }

    private ViewCollectorListener listener;
    private boolean started;
    private View decorView;
    private int width;
    private int height;

    public static ViewCollector getInstance() {
        return INSTANCE;
    }

    public void setListener(ViewCollectorListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            ((Application) MonitorManager.getInstance().getContext().getApplicationContext())
                    .registerActivityLifecycleCallbacks(this);
        }
    }

    public synchronized void stop() {
        if (started) {
            started = false;
            ((Application) MonitorManager.getInstance().getContext().getApplicationContext())
                    .unregisterActivityLifecycleCallbacks(this);
            detach();
        }
    }

    private void detach() {
        if (decorView != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            decorView = null;
        }
    }

    @Override
    public void onGlobalLayout() {
        View view = decorView;
        ViewCollectorListener current = listener;
        if (view != null && (view.getWidth() != width || view.getHeight() != height)) {
            width = view.getWidth();
            height = view.getHeight();
            if (current != null) {
                current.onUpdate(width, height);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        detach();
        decorView = activity.getWindow().getDecorView();
        width = height = 0;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (decorView == activity.getWindow().getDecorView()) {
            detach();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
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
}
