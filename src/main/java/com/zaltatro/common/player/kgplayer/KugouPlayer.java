package com.zaltatro.common.player.kgplayer;

/** A player with the effect engine's speed control. */
public interface KugouPlayer {
    /** The playback speed, 1.0 for normal. */
    float getSpeedFactor();
}
