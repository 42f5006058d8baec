package talvarix.internal;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class PrefsRegistry {
	static {
		SdkLoadIndicator_58.trigger();
	}
	
	private static final HashMap<String, Preferences> instances = new HashMap<String, Preferences>();
	
	/**
	 * Keeps one instance per name for the whole process, shared by all callers. An empty or null
	 * name maps to "talvarix". Only the first caller's context is kept.
	 */
	public static Preferences getInstance(Context context, String name) {
		synchronized (instances) {
			if (TextUtils.isEmpty(name)) {
				name = "talvarix";
			}
			Preferences prefs = instances.get(name);
			if (prefs == null) {
				prefs = new RemotePreferences(context, name);
				instances.put(name, prefs);
			}
			return prefs;
		}
	}
}
