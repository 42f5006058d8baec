package talvarix.internal;

import android.os.HandlerThread;
import android.os.Looper;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class BackgroundLooper {
	static {
		SdkLoadIndicator_58.trigger();
	}
	
	private static HandlerThread thread = null;
	private static Object lock = new Object();
	
	/**
	 * Starts "talvarix_core" on first use and again if it has died. HandlerThread.getLooper waits
	 * until the new looper exists. Returns null only when starting failed.
	 */
	public static Looper getLooper() {
		synchronized (lock) {
			try {
				if (thread == null || !thread.isAlive()) {
					thread = new HandlerThread("talvarix_core");
					thread.start();
				}
			} catch (Throwable e) {
			
			}
			
			return thread != null ? thread.getLooper() : null;
		}
	}
}
