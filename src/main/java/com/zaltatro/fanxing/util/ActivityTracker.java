package com.zaltatro.fanxing.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The live module's open pages, oldest first. Pages are held weakly; a page that has been
 * destroyed or collected drops out the next time one is added.
 */
public class ActivityTracker {

    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Activity activity) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a == activity || a.isFinishing()) {
                it.remove();
            }
        }
        if (activity != null) {
            activities.add(new WeakReference<>(activity));
        }
    }

    /** The page added last that is still alive; null when there is none. */
    public synchronized Activity getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    /** A copy of the pages, oldest first. */
    public synchronized List<WeakReference<Activity>> getActivityList() {
        return new ArrayList<>(activities);
    }
}
