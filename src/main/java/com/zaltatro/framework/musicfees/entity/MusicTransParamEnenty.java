package com.zaltatro.framework.musicfees.entity;

/**
 * The "trans_param" object that the song lists deliver with a song: its fee flags as
 * MusicFeeUtils.parseTransParam reads them. transType is 0 until a pay block template with a hash
 * offset sets it: 1 when the fee type passes the check, 2 otherwise.
 */
public class MusicTransParamEnenty {
    private int musicpackAdvance;
    private int allQualityFree;
    private int limitedFree;
    private int display;
    private int displayRate = -1;
    private int exclusive = -1;
    private int transType;
    private int chargingV3;
    private int mode;
    private boolean transFlag;

    public int getMusicpackAdvance() {
        return musicpackAdvance;
    }

    public void setMusicpackAdvance(int musicpackAdvance) {
        this.musicpackAdvance = musicpackAdvance;
    }

    public int getAllQualityFree() {
        return allQualityFree;
    }

    public void setAllQualityFree(int allQualityFree) {
        this.allQualityFree = allQualityFree;
    }

    public int getLimitedFree() {
        return limitedFree;
    }

    public void setLimitedFree(int limitedFree) {
        this.limitedFree = limitedFree;
    }

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public int getDisplayRate() {
        return displayRate;
    }

    public void setDisplayRate(int displayRate) {
        this.displayRate = displayRate;
    }

    public int getExclusive() {
        return exclusive;
    }

    public void setExclusive(int exclusive) {
        this.exclusive = exclusive;
    }

    public int getTransType() {
        return transType;
    }

    public void setTransType(int transType) {
        this.transType = transType;
    }

    public int getChargingV3() {
        return chargingV3;
    }

    public void setChargingV3(int chargingV3) {
        this.chargingV3 = chargingV3;
    }

    public int getMode() {
        return mode;
    }

    public boolean isTransFlag() {
        return transFlag;
    }
}
