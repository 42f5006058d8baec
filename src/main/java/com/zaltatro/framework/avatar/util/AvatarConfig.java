package com.zaltatro.framework.avatar.util;

import com.zaltatro.common.prefs.AudioEffectPreferences;

/** Where the player's singer portraits come from, as the settings say. */
public final class AvatarConfig {

    private AvatarConfig() {
    }

    /** True when portraits are downloaded from the network, false when only local ones show. */
    public static boolean useNetworkAvatar() {
        return AudioEffectPreferences.getInstance().isAutoDownloadAvatar();
    }
}
