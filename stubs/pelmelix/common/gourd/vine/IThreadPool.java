/*
 * Stand-in for the dual-SIM SDK's plug-in host framework ("gourd"), which loads the SDK's plug-ins
 * and hands them the host's services. The first commit holds the plug-in side only; no host is
 * here, so no service is ever handed in.
 */
package pelmelix.common.gourd.vine;

import android.os.Handler;
import android.os.Looper;

/** The host's thread pool. */
public interface IThreadPool {
    boolean addNonUrgentTask(Runnable task, String taskName);

    boolean addSafeTask(Runnable task, String taskName);

    boolean addTask(Runnable task, String taskName);

    boolean addUrgentTask(Runnable task, String taskName);

    Looper getCoreLooper();

    Handler getSafeHandler(Looper looper);
}
