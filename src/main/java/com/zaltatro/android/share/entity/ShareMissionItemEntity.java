package com.zaltatro.android.share.entity;

/**
 * One day of the share mission: whether it is today and signed, its reward box ("box_1", "box_2",
 * "svip"), its state (0, 1 or 2 as the mission panel draws them) and the lottery page it opens.
 */
public class ShareMissionItemEntity {
    private int status;
    private boolean today;
    private boolean signed;
    private String boxType;
    private String lottery;
    private String url;

    public int getStatus() {
        return status;
    }

    public boolean isToday() {
        return today;
    }

    public boolean isSigned() {
        return signed;
    }

    public String getBoxType() {
        return boxType;
    }

    public String getLottery() {
        return lottery;
    }

    public String getUrl() {
        return url;
    }
}
