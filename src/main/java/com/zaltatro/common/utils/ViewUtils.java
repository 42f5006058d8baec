package com.zaltatro.common.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * View helpers that work on the main thread. init() binds them to it before a floating window or
 * screen uses them; resetBackground drops a view's old background before a new one is set.
 */
public final class ViewUtils {
    private static volatile Handler mainHandler;

    private ViewUtils() {
    }

    /** Binds the helpers to the main thread; later calls keep the first binding. */
    public static void init() {
        if (mainHandler == null) {
            synchronized (ViewUtils.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
    }

    /**
     * Takes the view's background off, detaching its drawable so that it no longer calls back into
     * the view; with onMainThread the change is posted to the main thread when called off it.
     */
    public static void resetBackground(final View view, boolean onMainThread) {
        if (view == null) {
            return;
        }
        if (onMainThread && Looper.myLooper() != Looper.getMainLooper()) {
            init();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    resetBackground(view, false);
                }
            });
            return;
        }
        Drawable old = view.getBackground();
        if (old != null) {
            old.setCallback(null);
        }
        view.setBackground(null);
    }

    /** Enables the view and fades it in to full opacity over the duration (ms). */
    public static void animateEnable(View view, int durationMillis) {
        if (view == null) {
            return;
        }
        view.setEnabled(true);
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(durationMillis).start();
    }
}
