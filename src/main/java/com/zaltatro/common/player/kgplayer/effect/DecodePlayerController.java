package com.zaltatro.common.player.kgplayer.effect;

/**
 * What a player that decodes the audio itself accepts: equalizer bands and the volume of each
 * channel. PlayerManager casts its player to this when it plays through the decoder.
 */
public interface DecodePlayerController {

    void setEqualizerBands(int[] bands);

    /** Left channel volume, 0 to 100 percent. */
    void setLeftVolume(int percentage);

    /** Right channel volume, 0 to 100 percent; save keeps it for the next source. */
    void setRightVolume(int percentage, boolean save);

    /** Balance from -100 (left only) to 100 (right only). */
    void setVolumeBalance(int balance, boolean save);
}
