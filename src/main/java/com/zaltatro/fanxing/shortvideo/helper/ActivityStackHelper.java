package com.zaltatro.fanxing.shortvideo.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the stack of live activities, so that a screen can tell whether an instance of it is
 * already open near the top. getInstance() registers the tracking on first use.
 */
public class ActivityStackHelper implements Application.ActivityLifecycleCallbacks {

    private static ActivityStackHelper instance;
    private static final List<Activity> stack = new ArrayList<Activity>();

    public static synchronized ActivityStackHelper getInstance() {
        if (instance == null) {
            instance = new ActivityStackHelper();
            if (KGCommonApplication.getContext() != null) {
                Application app = (Application) KGCommonApplication.getContext().getApplicationContext();
                app.registerActivityLifecycleCallbacks(instance);
            }
        }
        return instance;
    }

    /** True when one of the top {@code depth} activities of the stack is of the given class. */
    public static boolean hasActivity(Class<? extends Activity> cls, int depth) {
        synchronized (stack) {
            for (int i = stack.size() - 1, n = 0; i >= 0 && n < depth; i--, n++) {
                if (stack.get(i).getClass() == cls) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (stack) {
            stack.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (stack) {
            stack.remove(activity);
        }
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
}
