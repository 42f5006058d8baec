/*
 * Supplies threading to SharkLink through three paths: a fixed pool of five threads for execute, a
 * new plain thread for each startThread call, and unstarted HandlerThreads on request.
 */
package talvarix.internal;

import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Thread provider built on an executor service and simple worker threads.
 */
@SdkMark(code = 58)
public final class ThreadExecutor implements SharkLink {

    /**
     * Capped at five threads, and extra tasks wait in the pool's unbounded queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * Creates a thread executor instance.
     */
    public ThreadExecutor() {
    }

    @Override
    public final HandlerThread createHandlerThread(String name, int priority) {
        // Returned unstarted, so the caller must call start before using its looper.
        return new HandlerThread(name, priority);
    }

    @Override
    public final void execute(Runnable runnable) {
        // A null task is ignored rather than passed to the executor, which would throw.
        if (runnable == null) {
            return;
        }
        executor.execute(runnable);
    }

    @Override
    public final void startThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        new Thread(runnable).start();
    }
}
