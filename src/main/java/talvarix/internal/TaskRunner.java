package talvarix.internal;

import sdk.SdkMark;

/**
 * Holds the runnables queued for a later pass and the provider of the device's open id.
 * DeferredRunner is the registered implementation.
 */
@SdkMark(code = 58)
public interface TaskRunner {
    NameProvider getInfo();

    void setInfo(NameProvider info);

    /** Queues a runnable for every later pass; one already queued is not added again. */
    void addTask(Runnable runnable);

    /** Runs the queued runnables in the order they were added. */
    void runTasks();
}
