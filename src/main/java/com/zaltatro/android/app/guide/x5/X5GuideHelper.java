package com.zaltatro.android.app.guide.x5;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * The main screen's guide layer: it knows the screen, the fragment container under the guide and
 * the layer above it (the playing bar's), and when the screen goes it takes down whatever guide
 * views it put on the layer.
 */
public class X5GuideHelper {
    private final WeakReference<Activity> activity;
    private final WeakReference<View> container;
    private final WeakReference<ViewGroup> layer;

    public X5GuideHelper(Activity activity, View container, ViewGroup layer) {
        this.activity = new WeakReference<>(activity);
        this.container = new WeakReference<>(container);
        this.layer = new WeakReference<>(layer);
    }

    public void release() {
        ViewGroup group = layer.get();
        if (group != null) {
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child instanceof CircleView) {
                    group.removeViewAt(i);
                }
            }
        }
        layer.clear();
        container.clear();
        activity.clear();
    }
}
