package com.zaltatro.android.netmusic.album.hbshare.entity;

import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.app.KGCommonApplication;

/**
 * The switch of the red-packet share after a purchase. It is off until the server config turns it
 * on; the value is kept in the common preferences.
 */
public class HbShareConfig {
    static final String KEY_ENABLED = "hb_share_enabled";

    public static boolean isEnabled() {
        return PreferenceUtils.getBoolean(KGCommonApplication.getContext(), KEY_ENABLED, false);
    }

    public static void setEnabled(boolean enabled) {
        PreferenceUtils.putBoolean(KGCommonApplication.getContext(), KEY_ENABLED, enabled);
    }
}
