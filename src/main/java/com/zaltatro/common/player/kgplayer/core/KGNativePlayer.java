package com.zaltatro.common.player.kgplayer.core;

/** A player on the native decoding engine, whose loudness can be raised. */
public interface KGNativePlayer {
    /** Raises the output by the given gain in dB; 0 turns the boost off. */
    void setVolumeBoost(int dBEnergy);
}
