package com.zaltatro.android.musiccircle.bean;

import com.zaltatro.dto.sing.scommon.PlayerBase;

/**
 * A sing video that a dynamic shares (type 1 is a video made from an opus), with the counts that
 * the video page shows and the singer who made it.
 */
public class DynamicVideoInfo {

    private long videoId;
    private int type;
    private String videoDesc;
    private String forwardDesc;
    private String coverImgUrl;
    private int praiseNum;
    private int commentNum;
    private int giftPersonNum;
    private PlayerBase player;

    public long getVideoId() {
        return videoId;
    }

    public int getType() {
        return type;
    }

    public String getVideoDesc() {
        return videoDesc;
    }

    public String getForwardDesc() {
        return forwardDesc;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getGiftPersonNum() {
        return giftPersonNum;
    }

    public void setGiftPersonNum(int giftPersonNum) {
        this.giftPersonNum = giftPersonNum;
    }

    public PlayerBase getPlayer() {
        return player;
    }
}
