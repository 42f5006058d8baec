package com.zaltatro.framework.service.ipc.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reaches the app's services by key, "@&lt;process&gt;:@&lt;kind&gt;:&lt;name&gt;" (e.g.
 * "@2:@manual:PlaybackManager"). A "@manual" service publishes its binder under its key once it runs;
 * a "@jit" service is made when it is first used, so work for it runs at once. Work handed in for a
 * "@manual" key that is not published yet waits until publish is called with that key. The link to
 * the other process counts as up once any service has been published.
 */
public class IpcHelper {

    private static final Object lock = new Object();
    private static final Map<String, IBinder> services = new HashMap<>();
    // one-shot work per key, run when the key is published
    private static final Map<String, List<Runnable>> waiting = new HashMap<>();
    // listeners per key, run each time the key is published
    private static final Map<String, List<Runnable>> connectListeners = new HashMap<>();
    // tasks run each time the link comes up, until removed
    private static final List<Runnable> tasks = new ArrayList<>();
    // one-shot work run once the link is up
    private static final List<Runnable> onConnect = new ArrayList<>();
    private static Handler handler;

    private static Handler handler() {
        synchronized (lock) {
            if (handler == null) {
                HandlerThread thread = new HandlerThread("IpcHelper");
                thread.start();
                handler = new Handler(thread.getLooper());
            }
            return handler;
        }
    }

    private static boolean isReadyLocked(String key) {
        return key == null || key.contains(":@jit:") || services.containsKey(key);
    }

    /** Publishes (or, with null, withdraws) the binder of the service named by key. */
    public static void publish(String key, IBinder binder) {
        List<Runnable> run = new ArrayList<>();
        synchronized (lock) {
            if (binder == null) {
                services.remove(key);
                return;
            }
            boolean firstLink = services.isEmpty();
            services.put(key, binder);
            List<Runnable> forKey = waiting.remove(key);
            if (forKey != null) {
                run.addAll(forKey);
            }
            List<Runnable> listeners = connectListeners.get(key);
            if (listeners != null) {
                run.addAll(listeners);
            }
            if (firstLink) {
                run.addAll(onConnect);
                onConnect.clear();
                run.addAll(tasks);
            }
        }
        for (Runnable r : run) {
            r.run();
        }
    }

    /** The binder published under key, or null while that service does not run. */
    public static IBinder getService(String key) {
        synchronized (lock) {
            return services.get(key);
        }
    }

    public static boolean isConnected() {
        synchronized (lock) {
            return !services.isEmpty();
        }
    }

    public static boolean isRemoteValidate() {
        return isConnected();
    }

    /** Runs r now if the service of key is ready, else once it is published. */
    public static void runWhenReady(String key, Runnable r) {
        // a caller may hand a callback it never set: there is nothing to run
        if (r == null) {
            return;
        }
        synchronized (lock) {
            if (!isReadyLocked(key)) {
                List<Runnable> list = waiting.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    waiting.put(key, list);
                }
                list.add(r);
                return;
            }
        }
        r.run();
    }

    public static void cancelWhenReady(String key, Runnable r) {
        synchronized (lock) {
            List<Runnable> list = waiting.get(key);
            if (list != null) {
                list.remove(r);
            }
        }
    }

    public static void registerCallback(String key, Runnable r) {
        runWhenReady(key, r);
    }

    /** Runs r in the process that hosts the service of key, once it is ready. */
    public static void runInProcess(String key, Runnable r) {
        runWhenReady(key, r);
    }

    /** Runs r on the IPC thread once the service of key is ready. */
    public static void post(String key, final Runnable r) {
        runWhenReady(key, new Runnable() {
            @Override
            public void run() {
                handler().post(r);
            }
        });
    }

    public static void post(Runnable r) {
        handler().post(r);
    }

    public static void execute(Runnable r) {
        post(r);
    }

    public static void execute(String key, Runnable r) {
        post(key, r);
    }

    public static void postToRemote(Runnable r) {
        post(r);
    }

    /** Runs r each time the service of key is published, and now if it already is. */
    public static void registerConnectListener(String key, Runnable r) {
        boolean ready;
        synchronized (lock) {
            List<Runnable> list = connectListeners.get(key);
            if (list == null) {
                list = new ArrayList<>();
                connectListeners.put(key, list);
            }
            list.add(r);
            ready = services.containsKey(key);
        }
        if (ready) {
            r.run();
        }
    }

    public static void unregisterConnectListener(String key, Runnable r) {
        synchronized (lock) {
            List<Runnable> list = connectListeners.get(key);
            if (list != null) {
                list.remove(r);
            }
        }
    }

    /** Runs r once the link to the other process is up (now if it is). */
    public static void runWhenConnected(Runnable r) {
        synchronized (lock) {
            if (services.isEmpty()) {
                onConnect.add(r);
                return;
            }
        }
        r.run();
    }

    public static void runOnceRemoteAttach(Runnable r) {
        runWhenConnected(r);
    }

    /** Runs r now if the link is up, and again each time it comes up, until removeTask. */
    public static void addTask(Runnable r) {
        boolean connected;
        synchronized (lock) {
            tasks.add(r);
            connected = !services.isEmpty();
        }
        if (connected) {
            r.run();
        }
    }

    public static void removeTask(Runnable r) {
        synchronized (lock) {
            tasks.remove(r);
        }
    }
}
