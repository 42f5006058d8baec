/*
 * Thread pool that keeps idle threads beyond the core alive for 3 in the caller's time unit, and
 * notifies an optional listener on the worker thread just before each task runs. executeSafely
 * turns a failed submission into a false return instead of an exception.
 */
package talvarix.internal;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ObservableThreadPool extends ThreadPoolExecutor {
	public BeforeExecuteListener listener = null;

	static {
		SdkLoadIndicator_58.trigger();
	}

	@SdkMark(code = 58)
	public interface BeforeExecuteListener {
		void onBeforeExecute(Thread thread, Runnable runnable);
	}

	public ObservableThreadPool(int coreSize, int maxSize, TimeUnit unit, BlockingQueue<Runnable> queue, RejectedExecutionHandler rejectedExecutionHandler) {
		super(coreSize, maxSize, 3, unit, queue, rejectedExecutionHandler);
	}

	@Override
	protected final void afterExecute(Runnable runnable, Throwable th) {
		super.afterExecute(runnable, th);
	}

	@Override
	protected final void beforeExecute(Thread thread, Runnable runnable) {
		super.beforeExecute(thread, runnable);
		// Read once into a local so that a concurrent change to null between the check and the
		// call cannot cause a NullPointerException.
		BeforeExecuteListener l = listener;
		if (l != null) {
			l.onBeforeExecute(thread, runnable);
		}
	}

	public final boolean executeSafely(Runnable runnable) {
		boolean ret = false;
		try {
			super.execute(runnable);
			ret = true;
		} catch (Throwable throwable) {
		}
		return ret;
	}
}
