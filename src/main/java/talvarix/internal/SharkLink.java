package talvarix.internal;

import android.os.HandlerThread;

import sdk.SdkMark;

/**
 * The threads the SDK runs on, made by ComponentFactoryApi.createExecutor.
 */
@SdkMark(code = 58)
public interface SharkLink {
    HandlerThread createHandlerThread(String name, int priority);

    /** Runs on a shared pool. */
    void execute(Runnable runnable);

    /** Runs on a thread of its own. */
    void startThread(Runnable runnable);
}
