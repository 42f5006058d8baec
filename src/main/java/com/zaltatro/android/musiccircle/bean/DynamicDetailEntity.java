package com.zaltatro.android.musiccircle.bean;

import com.zaltatro.fanxing.entity.OpusInfo;

/**
 * The detail of a dynamic that shares a sing opus, a sing video, a live show clip or a live opus:
 * the event's type (0/4/107 an opus, 108 a video), its counts, and the shared item itself.
 */
public class DynamicDetailEntity {

    private int eventType;
    private int giftNum;
    private int listenNum;
    private int liveStatus;
    private String originUserName;
    private String descriptionOfMedia;
    private DynamicOpusInfo ktvOpusBaseInfo;
    private DynamicVideoInfo ktvVideoInfo;
    private OpusInfo liveShowSVInfo;
    private LvOpusInfo lvOpusInfo;
    private UserEntity user;

    public int getEventType() {
        return eventType;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    public int getListenNum() {
        return listenNum;
    }

    /** 1 while the user who posted the dynamic is live. */
    public int getLiveStatus() {
        return liveStatus;
    }

    /** The name of the user whose opus or video was forwarded. */
    public String getOriginUserName() {
        return originUserName;
    }

    public String getDescriptionOfMedia() {
        return descriptionOfMedia;
    }

    public void setDescriptionOfMedia(String descriptionOfMedia) {
        this.descriptionOfMedia = descriptionOfMedia;
    }

    public DynamicOpusInfo getKtvOpusBaseInfo() {
        return ktvOpusBaseInfo;
    }

    public DynamicVideoInfo getKtvVideoInfo() {
        return ktvVideoInfo;
    }

    public OpusInfo getLiveShowSVInfo() {
        return liveShowSVInfo;
    }

    public LvOpusInfo getLvOpusInfo() {
        return lvOpusInfo;
    }

    public UserEntity getUser() {
        return user;
    }

    /** A live opus: only its title is shown. */
    public static class LvOpusInfo {
        public String title;
    }
}
