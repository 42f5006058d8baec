package com.zaltatro.common.playmode;

import android.content.Context;

import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Switches the playback service between its play modes (in order, repeat one, random, FM radio)
 * on behalf of the pages; the service keeps the mode.
 */
public final class PlayModeManager {
    private static volatile PlayModeManager instance;

    private PlayModeManager() {
    }

    public static PlayModeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PlayModeManager.class) {
                if (instance == null) {
                    instance = new PlayModeManager();
                }
            }
        }
        return instance;
    }

    public void setMode(PlayMode mode) {
        if (mode != null) {
            PlaybackServiceUtil.setPlayMode(mode.getValue());
        }
    }

    public PlayMode getMode() {
        return PlaybackServiceUtil.getPlayMode();
    }
}
