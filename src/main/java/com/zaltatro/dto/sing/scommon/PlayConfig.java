package com.zaltatro.dto.sing.scommon;

/**
 * The recording settings that the karaoke service gives for this device: the frame count, the
 * extra volume level, whether to use the sample path and to close the ear-back, and the tips shown
 * when no headset is plugged in.
 */
public class PlayConfig {
    private int frameCounts;
    private int volumeExtraLevel;
    private int useSample;
    private int isCloseEarback;
    private int noHeadsetTips;

    public int getFrameCounts() {
        return frameCounts;
    }

    public int getVolumeExtraLevel() {
        return volumeExtraLevel;
    }

    public int getUseSample() {
        return useSample;
    }

    public int getIsCloseEarback() {
        return isCloseEarback;
    }

    public int getNoHeadsetTips() {
        return noHeadsetTips;
    }
}
