package com.zaltatro.common.player.kugouplayer;

/**
 * How a data source is to be played: its audio type (1 for music) and the speed pair
 * {numerator, denominator} that the managers pass as getPlaySpeedSetting() or getAudioParam().
 */
public class AudioTypeInfo {
    public int audioType;
    public int[] speed = {1, 1};

    public AudioTypeInfo() {
    }

    public AudioTypeInfo(int audioType, int[] speed) {
        this.audioType = audioType;
        if (speed != null && speed.length >= 2 && speed[0] > 0 && speed[1] > 0) {
            this.speed = speed;
        }
    }

    public float getSpeed() {
        return speed[0] / (float) speed[1];
    }

    @Override
    public String toString() {
        return "AudioTypeInfo{type=" + audioType + ", speed=" + speed[0] + "/" + speed[1] + "}";
    }
}
