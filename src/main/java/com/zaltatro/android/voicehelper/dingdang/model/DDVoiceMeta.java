package com.zaltatro.android.voicehelper.dingdang.model;

/**
 * The recording format handed to the speech recognizer: compression, channels and sample rate
 * (upper case, such as "16K").
 */
public class DDVoiceMeta {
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
