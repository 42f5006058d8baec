package com.zaltatro.common.app.monitor.core;

import android.app.Activity;

import com.zaltatro.framework.service.ipc.remote.IpcCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app monitor of the support process. Destroyed activities are watched through weak references,
 * so one that stays reachable after its end is a leak. ServiceLocator serves it under key 2003; no
 * caller of this build calls a method of that key yet.
 */
public class AppMonitor {
    private static final AppMonitor INSTANCE = new AppMonitor();
    private final IpcCallback callback = new IpcCallback.Unserved("AppMonitor");
    private final List<WeakReference<Activity>> destroyed = new ArrayList<>();

    public static AppMonitor getInstance() {
        return INSTANCE;
    }

    public IpcCallback asIpcCallback() {
        return callback;
    }

    /** Watches the activity after its end; references already cleared are dropped. */
    public synchronized void onActivityDestroyed(Activity activity) {
        for (Iterator<WeakReference<Activity>> it = destroyed.iterator(); it.hasNext(); ) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
        destroyed.add(new WeakReference<>(activity));
    }
}
