package com.zaltatro.framework.netmusic.label;

import com.zaltatro.android.voicehelper.VoiceDialogManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/** Which kind of net music the player plays now. */
public class NetMusicChecker {
    /** A net channel (radio-like stream) plays, whose position is its own. */
    public static boolean isActive() {
        return PlaybackServiceUtil.isPlayChannelMusic();
    }

    /** The voice helper is in drive mode: the queue only moves forward. */
    public static boolean isDriveMode() {
        return VoiceDialogManager.getInstance().isDriveMode();
    }
}
