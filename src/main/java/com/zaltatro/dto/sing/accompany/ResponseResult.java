package com.zaltatro.dto.sing.accompany;

/**
 * The sing service's opus count for a song (read by Gson): how many opuses were sung to it, the
 * count of new ones behind the red point, and whether the opus switch is open (1).
 */
public class ResponseResult {
    private int totalOpusNum;
    private int redPointNum;
    private int isSwitchOpen;

    public int getTotalOpusNum() {
        return totalOpusNum;
    }

    public void setTotalOpusNum(int totalOpusNum) {
        this.totalOpusNum = totalOpusNum;
    }

    public int getRedPointNum() {
        return redPointNum;
    }

    public int getIsSwitchOpen() {
        return isSwitchOpen;
    }

    public void setIsSwitchOpen(int isSwitchOpen) {
        this.isSwitchOpen = isSwitchOpen;
    }
}
