/*
 * Presenter base that holds its view weakly and registers itself with the default EventBus when
 * constructed. It unregisters in onDestroy, or when getView2 finds that the view has been
 * collected. Every lifecycle callback except onDestroy is a no-op. onViewAttached and
 * onViewDetached keep the attached flag in step with the view's window state.
 */
package com.zaltatro.common.base.mvp;

import android.view.View;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class BasePresenter<V> implements MvpLifecycle {
    /**
     * A weak reference does not keep the view reachable, so getView2 may return null once the view
     * has been collected.
     */
    private WeakReference<V> viewRef;
    /**
     * Starts true; the MVP base views clear and set it through onViewDetached and onViewAttached.
     */
    protected boolean attached = true;

    public BasePresenter(V view) {
        this.viewRef = new WeakReference<V>(view);
        // Registration exceptions are printed rather than thrown, so construction goes on without
        // the EventBus subscription.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public V getView2() {
        if (viewRef != null) {
            V view = viewRef.get();
            // Once the view has been collected, the presenter unregisters from the EventBus; each
            // later call repeats the attempt, and any exception is printed.
            if (view == null) {
                try {
                    EventBus.getDefault().unregister(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return view;
        } else {
            return null;
        }
    }

    /** The view, or null once it is collected: callers check for null. */
    public V getView() {
        return getView2();
    }

    @Override
    public void onCreate() {
        //ignore
    }

    @Override
    public void onSaveState() {
        //ignore
    }

    @Override
    public void onPause() {
        //ignore
    }

    @Override
    public void onDestroy() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onViewAttached() {
        attached = true;
    }

    protected void onViewDetached() {
        attached = false;
    }

    @Override
    public void onShow() {

    }

    public void onVisibilityChanged(View view, int visibility) {
        //根据需求，需要时再继承此方法
    }

    @Override
    public void onStop() {
        //ignore
    }

    @Override
    public void onHide() {
        //ignore
    }


}
