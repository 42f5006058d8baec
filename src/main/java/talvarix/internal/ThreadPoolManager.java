/*
 * Process-wide executor that wraps each submitted runnable in a NamedTask and runs it on a bounded
 * pool, renaming the worker thread and setting its priority just before the task runs. Two pools
 * are built, but all four execute methods submit to commonPool. When a pool rejects a task, its
 * rejection handler starts a new thread for it instead of dropping it. Handlers created here are
 * SafeHandlers, on the background looper when no looper is given.
 */
package talvarix.internal;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public class ThreadPoolManager implements HandlerThread2, ObservableThreadPool.BeforeExecuteListener {

    @SdkMark(code = 58)
    final class NamedTask implements Runnable {
        /**
         * Carries the name, priority and runnable that onBeforeExecute reads when the task starts.
         */
        private HandlerThread2.TaskInfo info = new HandlerThread2.TaskInfo();
        /**
         * When true, run catches and reports anything the wrapped runnable throws; when false, the
         * error reaches the pool.
         */
        private boolean catchErrors;

        public NamedTask(Runnable runnable, String name, boolean catchErrors) {
            String s = name;
            // A null or empty name falls back to the runnable's class name. The result is
            // "talvarix_com.a.Job", or "talvarix__s_com.a.Job" when errors are caught.
            if (name == null || name.length() == 0) {
                s = runnable.getClass().getName();
            }

            this.info.name = "talvarix_" + (catchErrors ? "_s_" : "") + s;
            this.info.type = 1;
            // 5 is Thread.NORM_PRIORITY; the high and low variants overwrite it with 10 and 1.
            this.info.priority = 5;
            this.info.runnable = runnable;
            this.info.createTime = System.currentTimeMillis();
            this.catchErrors = catchErrors;
        }

        @Override
        public final void run() {
            if (this.catchErrors) {
                try {
                    if (this.info != null && this.info.runnable != null) {
                        this.info.runnable.run();
                    }
                } catch (Throwable e) {
                    try {
                        StackTraceElement[] stackTrace;
                        // An empty stack trace makes this line throw, and the inner catch swallows
                        // that, so the error is dropped without any log.
                        String location = (stackTrace = e.getStackTrace())[0].getClassName() + "-"
                                + stackTrace[0].getMethodName() + "-" + stackTrace[0].getLineNumber();
                        Logger.log("ThreadPoolManager", location);
                        // Reported under code 410009 as the message plus class-method-line, with $
                        // replaced by #.
                        ServiceRegistry.getService(TaskService.class)
                                .report(410009, e.getMessage() + "[" + location.replace("$", "#") + "]");
                    } catch (Throwable ignored) {
                        ;
                    }

                }
            } else {
                if (this.info != null && this.info.runnable != null) {
                    this.info.runnable.run();
                }

            }
        }
    }

    private static volatile ThreadPoolManager instance = null;
    protected ObservableThreadPool commonPool = null;
    protected ObservableThreadPool specPool = null;

    static {
        SdkLoadIndicator_58.trigger();
    }

    private ThreadPoolManager() {
        // The queue holds 20 waiting tasks; once the pool rejects a task, the handler runs it on a
        // new unpooled thread named with the current time.
        this.commonPool = new ObservableThreadPool(4, 6, TimeUnit.SECONDS,
                new ArrayBlockingQueue(20),
                new RejectedExecutionHandler() {
                    @Override
                    public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
                        (new Thread(runnable, "talvarix_COMMON_" + System.currentTimeMillis())).start();
                    }
                });
        // allowCoreThreadTimeOut exists from API 9; with it, idle core threads also time out, so
        // an idle pool can shrink to no threads.
        if (Build.VERSION.SDK_INT >= 9) {
            this.commonPool.allowCoreThreadTimeOut(true);
        }

        // Setting this as the listener lets onBeforeExecute name the threads of this pool.
        this.commonPool.listener = this;
        // Same setup with a queue of 10 and SPEC in the name of overflow threads.
        this.specPool = new ObservableThreadPool(2, 4, TimeUnit.SECONDS,
                new ArrayBlockingQueue(10),
                new RejectedExecutionHandler() {
                    @Override
                    public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
                        (new Thread(runnable, "talvarix_SPEC_" + System.currentTimeMillis())).start();
                    }
                });
        if (Build.VERSION.SDK_INT >= 9) {
            this.specPool.allowCoreThreadTimeOut(true);
        }

        this.specPool.listener = this;
    }

    /**
     * Double-checked locking on the volatile field keeps a single instance per class loader.
     */
    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }

        return instance;
    }

    @Override
    public final Handler createHandler(Looper looper) {
        // A null looper falls back to the shared background looper; either way the handler is a
        // SafeHandler, so errors in messages do not stop the thread.
        return looper == null
                ? new SafeHandler(BackgroundLooper.getLooper())
                : new SafeHandler(looper);
    }

    @Override
    public final Looper getLooper() {
        return BackgroundLooper.getLooper();
    }

    @Override
    public final void onBeforeExecute(Thread thread, Runnable runnable) {
        // Only a NamedTask carries a name and priority; other runnables keep the worker's current
        // name and priority, which may still be the ones set for an earlier task.
        if (runnable instanceof NamedTask) {
            NamedTask task;
            HandlerThread2.TaskInfo info = (task = (NamedTask) runnable).info;
            thread.setName(info.name);
            thread.setPriority(task.info.priority);
        }

    }

    @Override
    public final boolean execute(Runnable runnable, String name) {
        // Returns the result of executeSafely; errors from the runnable are not caught by the
        // task.
        return this.commonPool.executeSafely(new NamedTask(runnable, name, false));
    }

    @Override
    public final boolean executeHighPriority(Runnable runnable, String name) {
        NamedTask task;
        (task = new NamedTask(runnable, name, false)).info.priority = 10;
        return this.commonPool.executeSafely(task);
    }

    @Override
    public final boolean executeLowPriority(Runnable runnable, String name) {
        NamedTask task;
        (task = new NamedTask(runnable, name, false)).info.priority = 1;
        return this.commonPool.executeSafely(task);
    }

    @Override
    public final boolean executeSync(Runnable runnable, String name) {
        // Submits to the pool like execute and returns without waiting; the true flag makes the
        // task catch and report its own errors.
        return this.commonPool.executeSafely(new NamedTask(runnable, name, true));
    }

}
