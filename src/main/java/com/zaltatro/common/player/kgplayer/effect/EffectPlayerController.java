package com.zaltatro.common.player.kgplayer.effect;

/**
 * The sound effects of the effect player: on top of the decoder's bands and channel volumes,
 * switches for each effect, a named preset, treble, balance, speed and pitch.
 */
public interface EffectPlayerController extends DecodePlayerController {

    void setSoundEffect(boolean enabled);

    boolean isSoundEffectEnabled();

    void setVirtualizer(boolean enabled);

    boolean isVirtualizerEnabled();

    void setReverb(boolean enabled);

    boolean isReverbEnabled();

    int setSurround(boolean enabled);

    boolean isSurroundEnabled();

    boolean applyPreset(String preset);

    void setLoudness(boolean enabled);

    boolean isLoudnessEnabled();

    void setDistortion(boolean enabled);

    boolean isDistortionEnabled();

    void setBalance(int value);

    void setTreble(int value);

    int setSpeed(float speed);

    void setPitch(float pitch);

    void resetSoundEffect();
}
