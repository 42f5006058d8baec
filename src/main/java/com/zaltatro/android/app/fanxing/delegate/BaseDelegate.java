/*
 * Base for feature delegates that hold their activity through a WeakReference and carry lifecycle
 * flags that DelegateManager switches for all delegates at once. isInactive combines the
 * activity's liveness with the active flag, so subclasses can drop work that arrives late. getTag
 * is the identity that DelegateManager.findByTag matches against.
 */
package com.zaltatro.android.app.fanxing.delegate;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class BaseDelegate {
    protected View view;
    /**
     * The flags are volatile so that a change made on one thread is seen by others.
     */
    protected volatile boolean active = false;
    protected volatile boolean paused = false;
    protected volatile boolean visible = false;
    private boolean detached;
    protected WeakReference<Activity> activityRef;

    /**
     * A new delegate starts active; nothing here sets active back to true after deactivate.
     */
    public BaseDelegate(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.active = true;
    }

    protected Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    public void setView(View view) {
        this.view = view;
        detached = false;
    }

    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
    }

    public void deactivate() {
        this.active = false;
    }

    public void detachView() {
        this.view = null;
        detached = true;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isInactive() {
        Activity activity = getActivity();
        if(activity == null) return true;
        if(activity.isFinishing()) return true;

        // Activity.isDestroyed exists only from API 17, so older devices rely on the isFinishing
        // check alone.
        if(Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) return true;

        if(!active) return true;
        return false;
    }

    public void onShow2(){}

    public void onHide(){}

    public void onCreate(){}

    public abstract String getTag();


}
