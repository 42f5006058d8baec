package com.zaltatro.android.useraccount.vipred;

import com.zaltatro.common.prefs.PreferenceManager2;

/**
 * The VIP red mark a page shows: query answers whether it is in use (off until a page sets it),
 * reset takes it away.
 */
public class VipRedManager {
    private static final String KEY_IN_USE = "vip_red_in_use";

    /** Hears the mark's state. */
    public interface VipRedListener {
        void onResult(boolean use);
    }

    public static void query(VipRedListener listener) {
        if (listener != null) {
            listener.onResult(PreferenceManager2.getInstance().getBoolean(KEY_IN_USE, false));
        }
    }

    public static void setInUse(boolean use) {
        PreferenceManager2.getInstance().putBoolean(KEY_IN_USE, use);
    }

    public static void reset() {
        setInUse(false);
    }
}
