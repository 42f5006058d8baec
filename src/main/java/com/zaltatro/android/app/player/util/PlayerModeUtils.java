package com.zaltatro.android.app.player.util;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/** The play modes the player page treats apart. */
public final class PlayerModeUtils {

    private PlayerModeUtils() {
    }

    /** A special mode plays (the special radio), in which the page keeps its playing animation off. */
    public static boolean isSpecialMode() {
        return PlaybackServiceUtil.isSpecialRadioMode();
    }
}
