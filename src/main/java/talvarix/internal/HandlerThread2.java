package talvarix.internal;

import android.os.Handler;
import android.os.Looper;

import sdk.SdkMark;

/**
 * The SDK's threads: a pool for named tasks at three priorities and a shared looper for handlers.
 * ThreadPoolManager implements the named methods; the task-style names hand on to them.
 */
@SdkMark(code = 58)
public interface HandlerThread2 {
    /** What the pool knows of a task: its thread name, kind, priority, work and creation time. */
    @SdkMark(code = 58)
    final class TaskInfo {
        public String name;
        public int type;
        public int priority;
        public Runnable runnable;
        public long createTime;
    }

    Handler createHandler(Looper looper);

    Looper getLooper();

    boolean execute(Runnable runnable, String name);

    boolean executeHighPriority(Runnable runnable, String name);

    boolean executeLowPriority(Runnable runnable, String name);

    /** Runs the task, catching and reporting what it throws. */
    boolean executeSync(Runnable runnable, String name);

    default boolean post(Runnable runnable, String name) {
        return execute(runnable, name);
    }

    default boolean postTask(Runnable runnable, String name) {
        return execute(runnable, name);
    }

    default boolean runOnThread(Runnable runnable, String name) {
        return execute(runnable, name);
    }

    default boolean addTask(Runnable runnable, String name) {
        return execute(runnable, name);
    }

    default boolean addUrgentTask(Runnable runnable, String name) {
        return executeHighPriority(runnable, name);
    }

    default boolean addNonUrgentTask(Runnable runnable, String name) {
        return executeLowPriority(runnable, name);
    }

    default boolean addSafeTask(Runnable runnable, String name) {
        return executeSync(runnable, name);
    }

    default Looper getCoreLooper() {
        return getLooper();
    }

    default Handler getSafeHandler(Looper looper) {
        return createHandler(looper);
    }
}
