package com.zaltatro.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Flags the app keeps while it runs (not saved), by the keys of StateKeys: which pop-up a page
 * shows now, so that two pop-ups don't show at once.
 */
public final class StateStore {
    private static final Map<String, Boolean> FLAGS = new ConcurrentHashMap<>();

    private StateStore() {
    }

    public static void putBoolean(String key, boolean value) {
        if (key != null) {
            FLAGS.put(key, value);
        }
    }

    /** The flag of the key; defValue when it was never set. */
    public static boolean getBoolean(String key, boolean defValue) {
        Boolean value = key == null ? null : FLAGS.get(key);
        return value == null ? defValue : value;
    }

    /** Whether a pop-up of StateKeys is flagged as showing. */
    public static boolean hasDialogShowing() {
        return getBoolean(StateKeys.POP_AD_SHOWING, false) || getBoolean(StateKeys.UNICOM_DIALOG_FLAG, false);
    }
}
