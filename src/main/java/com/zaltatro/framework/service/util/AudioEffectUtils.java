package com.zaltatro.framework.service.util;

import com.zaltatro.framework.setting.comment.PlayModeSetting;

/** The sound-effect mode saved with the player's state (see AudioEffectModeUtil). */
public final class AudioEffectUtils {
    private AudioEffectUtils() {
    }

    public static int getEffectMode() {
        return PlayModeSetting.getInstance().getEffectMode();
    }
}
