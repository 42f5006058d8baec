package com.zaltatro.framework.netmusic.label;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/** Which kind of net music the player plays now. */
public class NetMusicChecker {
    private static volatile boolean driveMode;

    /** A net channel (radio-like stream) plays, whose position is its own. */
    public static boolean isActive() {
        return PlaybackServiceUtil.isPlayChannelMusic();
    }

    /** The voice helper is in drive mode: the queue only moves forward. */
    public static boolean isDriveMode() {
        return driveMode;
    }

    /** Set by the voice helper when drive mode starts (true) and when another mode replaces it. */
    public static void setDriveMode(boolean on) {
        driveMode = on;
    }
}
