package com.zaltatro.common.player.kgplayer.core;

/** A player on Android's own MediaPlayer (KGAudioPlayer), whose loudness can be raised. */
public interface KGSystemPlayer {
    /** Raises the output by the given gain in dB; 0 turns the boost off. */
    void setVolumeBoost(int dBEnergy);
}
