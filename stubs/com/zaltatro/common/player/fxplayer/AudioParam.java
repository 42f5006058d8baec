// Stand-in for the native live player's PCM format description (the fxplayer native library is
// not available).
package com.zaltatro.common.player.fxplayer;

public class AudioParam {
    public int sampleRate;
    public int channels;
    public int bitsPerSample;
}
