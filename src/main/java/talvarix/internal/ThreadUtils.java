/*
 * Thread helpers: a Handler bound to the main looper, one common looper thread started on first
 * use, and calls that hand work to the SocketRegistry singleton.
 */
package talvarix.internal;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public class ThreadUtils {
    private static Handler mainHandler;
    private static Looper commonLooper;

    static {
        SdkLoadIndicator_58.trigger();
        mainHandler = new Handler(Looper.getMainLooper());
        commonLooper = null;
    }

    public static HandlerThread newHandlerThread(String name, int priority) {
        SharkLink serv = SocketRegistry.getInstance();
        // Thread creation goes through the SharkLink from SocketRegistry.getInstance, and
        // getCommonLooper starts the thread it gets back.
        return serv.createHandlerThread(name, priority);
    }

    public static ExecutorService newSingleExecutor() {
        return Executors.newSingleThreadExecutor();
    }

    public static void runOnWorker(Runnable command) {
        SocketRegistry
                .getInstance().startThread(command);
    }

    public static void postToMain(Runnable command) {
        mainHandler.post(command);
    }

    public static Looper getCommonLooper() {
        synchronized (ThreadUtils.class) {
            // Created at most once under the class lock. getLooper waits until the started thread
            // has its Looper, so the stored value is set before the lock is released.
            if (commonLooper == null) {
                HandlerThread commonThread = ThreadUtils.newHandlerThread("Shark-CommonLooper", -1);
                commonThread.start();
                commonLooper = commonThread.getLooper();
            }
        }
        return commonLooper;
    }

    public static void runOnCommon(Runnable command) {
        SocketRegistry
                .getInstance().execute(command);
    }
}
