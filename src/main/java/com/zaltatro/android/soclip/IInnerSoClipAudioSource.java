package com.zaltatro.android.soclip;

/** What the dynamic-cover plug-in reads of the playing song: position and length in seconds. */
public interface IInnerSoClipAudioSource {
    float getCurrentPosition();

    float getDuration();

    boolean isPlaying();
}
