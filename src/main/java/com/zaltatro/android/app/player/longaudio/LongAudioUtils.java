package com.zaltatro.android.app.player.longaudio;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Static pass-throughs to player and settings state; each call reads the current value and nothing
 * is cached here.
 */
public class LongAudioUtils {
    
    public static boolean isLongAudioActive() {
        return PlayerUtils.isCurrentSongFee();
    }

    public static boolean isPlaybackRunning() {
        return PlaybackServiceUtil.isRuningMode();
    }

    public static boolean isLongAudioPlaying() {
        return PlayerSettings.isLongAudioChannel();
    }

    /** Long audio plays, so the player page keeps to the styles long audio allows. */
    public static boolean isLongAudioRestricted() {
        return isLongAudioPlaying();
    }
}
