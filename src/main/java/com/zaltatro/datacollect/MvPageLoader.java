package com.zaltatro.datacollect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zaltatro.datacollect.base.core.FlowZoneUtils;
import com.zaltatro.datacollect.net.AppContext;

/**
 * Follows the app's pages for the data collect SDK: once init ran, the queued records are sent
 * whenever the app's last visible page goes away (the app goes to the background), so they don't
 * wait for the next timed upload.
 */
class MvPageLoader implements Application.ActivityLifecycleCallbacks {
    private static final MvPageLoader INSTANCE = new MvPageLoader();

    private boolean registered;
    private int startedPages;

    static MvPageLoader getInstance() {
        return INSTANCE;
    }

    synchronized void init() {
        Context context = AppContext.getContext();
        if (registered || !(context instanceof Application)) {
            return;
        }
        registered = true;
        ((Application) context).registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedPages++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedPages > 0 && --startedPages == 0) {
            FlowZoneUtils.getInstance().upload();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
