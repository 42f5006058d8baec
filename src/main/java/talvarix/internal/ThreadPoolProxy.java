/*
 * Singleton that implements IThreadPool by passing each call to the HandlerThread2 service. The
 * service is looked up in ServiceRegistry on every call rather than stored, so each call reaches
 * whatever instance is registered at that moment.
 */
package talvarix.internal;

import android.os.Handler;
import android.os.Looper;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

import pelmelix.common.gourd.vine.IThreadPool;

@SdkMark(code = 58)
public class ThreadPoolProxy implements IThreadPool {
    private volatile static ThreadPoolProxy instance;

    static {
        SdkLoadIndicator_58.trigger();
    }

    private ThreadPoolProxy() {}

    /**
     * Double-checked creation on the volatile field gives one shared instance; the class holds no
     * other state.
     */
    public static ThreadPoolProxy getInstance() {
        if (ThreadPoolProxy.instance == null) {
            synchronized (ThreadPoolProxy.class) {
                if (ThreadPoolProxy.instance == null) {
                    ThreadPoolProxy.instance = new ThreadPoolProxy();
                }
            }
        }

        return ThreadPoolProxy.instance;
    }

    @Override
    public boolean addNonUrgentTask(Runnable task, String taskName) {
        // Returns HandlerThread2's own result for the task; this class adds no queueing of its
        // own.
        return ServiceRegistry.get(HandlerThread2.class).addNonUrgentTask(task, taskName);
    }

    @Override
    public boolean addSafeTask(Runnable task, String taskName) {
        return ServiceRegistry.get(HandlerThread2.class).addSafeTask(task, taskName);
    }

    @Override
    public boolean addTask(Runnable task, String taskName) {
        return ServiceRegistry.get(HandlerThread2.class).addTask(task, taskName);
    }

    @Override
    public boolean addUrgentTask(Runnable task, String taskName) {
        return ServiceRegistry.get(HandlerThread2.class).addUrgentTask(task, taskName);
    }

    @Override
    public Looper getCoreLooper() {
        // Returns the core Looper from HandlerThread2, which getSafeHandler can be given as its
        // looper.
        return ServiceRegistry.get(HandlerThread2.class).getCoreLooper();
    }

    @Override
    public Handler getSafeHandler(Looper looper) {
        return ServiceRegistry.get(HandlerThread2.class).getSafeHandler(looper);
    }
}
