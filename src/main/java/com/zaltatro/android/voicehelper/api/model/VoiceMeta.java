package com.zaltatro.android.voicehelper.api.model;

/**
 * The format a voice helper session records in: the compression ("PCM" ...), the number of
 * channels and the sample rate ("16K" ...).
 */
public class VoiceMeta {
    private String compress;
    private int channel;
    private String sampleRate;

    public String getCompress() {
        return compress;
    }

    public void setCompress(String compress) {
        this.compress = compress;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(String sampleRate) {
        this.sampleRate = sampleRate;
    }
}
