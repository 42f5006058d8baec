package com.zaltatro.common.player.control.state;

import com.zaltatro.framework.service.PlayerManager;

/**
 * The state of the queue's player as the playback service reads it: the player's status
 * (KGPlayer.STATUS_*, 6 paused) and whether a local file is what plays.
 */
public class PlayerStateHelper {

    public static int getCurrentState() {
        return PlayerManager.getInstance().getPlayStatus();
    }

    /** True while the player plays a file of this device rather than a stream. */
    public static boolean isLocalPlaying() {
        PlayerManager manager = PlayerManager.getInstance();
        return manager.isPlaying() && !manager.isPlayingOnline();
    }
}
