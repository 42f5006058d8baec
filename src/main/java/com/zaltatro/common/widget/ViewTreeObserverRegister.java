package com.zaltatro.common.widget;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the layout and pre-draw listeners that it puts on views' tree observers, so that
 * {@link #destroy()} takes them all off again.
 */
public class ViewTreeObserverRegister {

    private final List<View> layoutViews = new ArrayList<>();
    private final List<ViewTreeObserver.OnGlobalLayoutListener> layoutListeners = new ArrayList<>();
    private final List<View> preDrawViews = new ArrayList<>();
    private final List<ViewTreeObserver.OnPreDrawListener> preDrawListeners = new ArrayList<>();
    private final List<ViewTreeObserver> layoutObservers = new ArrayList<>();
    private final List<ViewTreeObserver> preDrawObservers = new ArrayList<>();

    public void observe(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (view == null || listener == null) {
            return;
        }
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(listener);
        layoutObservers.add(observer);
        layoutViews.add(view);
        layoutListeners.add(listener);
    }

    public void observe(View view, ViewTreeObserver.OnPreDrawListener listener) {
        if (view == null || listener == null) {
            return;
        }
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnPreDrawListener(listener);
        preDrawObservers.add(observer);
        preDrawViews.add(view);
        preDrawListeners.add(listener);
    }

    /** Takes every listener off; the register may be used again afterwards. */
    public void destroy() {
        for (int i = 0; i < layoutViews.size(); i++) {
            ViewTreeObserver observer = layoutObservers.get(i);
            if (!observer.isAlive()) {
                observer = layoutViews.get(i).getViewTreeObserver();
            }
            if (observer.isAlive()) {
                observer.removeOnGlobalLayoutListener(layoutListeners.get(i));
            }
        }
        for (int i = 0; i < preDrawViews.size(); i++) {
            ViewTreeObserver observer = preDrawObservers.get(i);
            if (!observer.isAlive()) {
                observer = preDrawViews.get(i).getViewTreeObserver();
            }
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(preDrawListeners.get(i));
            }
        }
        layoutViews.clear();
        layoutListeners.clear();
        preDrawViews.clear();
        preDrawListeners.clear();
        layoutObservers.clear();
        preDrawObservers.clear();
    }
}
