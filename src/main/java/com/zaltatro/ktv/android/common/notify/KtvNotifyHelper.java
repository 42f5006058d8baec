package com.zaltatro.ktv.android.common.notify;

import com.zaltatro.ktv.framework.common.sign.PreferenceUtil;

/** Whether the K-song part tells the user of new posts in the followed feed (off once the newest post was seen). */
public final class KtvNotifyHelper {

    private static final String KEY_NOTIFY_ENABLED = "keyKtvFeedNotifyEnabled";

    private KtvNotifyHelper() {
    }

    public static void setNotifyEnabled(boolean enabled) {
        PreferenceUtil.putBoolean(KEY_NOTIFY_ENABLED, enabled);
    }

    public static boolean isNotifyEnabled() {
        return PreferenceUtil.getBoolean(KEY_NOTIFY_ENABLED, true);
    }
}
