package com.zaltatro.common.player.core.config;

import com.zaltatro.common.player.engine.PlayerCodecs;
import com.zaltatro.common.player.engine.PlayerEngine;

/** What the video player in use can play. */
public class PlayerCapability {

    /** The software decoder plays the video: the high MV qualities are not offered to it. */
    public static boolean isLimitedPlayer() {
        return PlayerEngine.getDecodeType() == PlayerCodecs.DecodeType.SoftDeCodePlayer;
    }
}
