/*
 * Wraps android.util.Log behind one static switch: every method returns at once unless
 * setEnable(true) has been called, and the switch starts false when the class loads.
 */
package pelmelix.common.gourd.utils;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public class Log {

	public static final String TAG = "roach_tag";
	
	private static boolean enabled;

	static {
		SdkLoadIndicator_58.trigger();
		enabled = false;
	}

	public static void setEnable(boolean enable) {
		enabled = enable;
	}
	
	public static void v(String tag, String msg) {
		if (!enabled) {
			return;
		}
		android.util.Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (!enabled) {
			return;
		}
		android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (!enabled) {
			return;
		}
		android.util.Log.i(tag, msg);
	}

	public static void i(String tag, Object obj) {
		if (!enabled) {
			return;
		}
		// obj must be non-null, because toString is called on it directly.
		android.util.Log.i(tag, obj.toString());
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (!enabled) {
			return;
		}
		// The throwable's message is appended after a comma instead of passing the throwable
		// itself, so no stack trace is logged; a null message appears as "null".
		android.util.Log.w(tag, msg + ", " + tr.getMessage());
	}

	public static void w(String tag, Throwable tr) {
		if (!enabled) {
			return;
		}
		// String.valueOf makes the logged text "null" when the throwable has no message.
		android.util.Log.w(tag, String.valueOf(tr.getMessage()));
	}

	public static void w(String tag, String msg) {
		if (!enabled) {
			return;
		}
		android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (!enabled) {
			return;
		}
		android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (!enabled) {
			return;
		}
		android.util.Log.e(tag, msg + ", " + tr.getMessage());
	}

	public static void e(String tag, Throwable tr) {
		if (!enabled) {
			return;
		}
		android.util.Log.e(tag, String.valueOf(tr.getMessage()));
	}

	public static void asset(Throwable tr) {
		if (!enabled) {
			return;
		}
		// Logs under the fixed tag "Error" rather than a caller-supplied one.
		android.util.Log.e("Error", String.valueOf(tr.getMessage()));
	}
}
