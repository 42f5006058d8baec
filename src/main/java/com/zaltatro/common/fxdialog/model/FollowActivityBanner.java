/*
 * Holds the activity banner that the recommend-stars reply can carry: an image, a link and share
 * text. hasNoContent lets callers skip a banner where all three are empty.
 */
package com.zaltatro.common.fxdialog.model;

import android.text.TextUtils;

import com.zaltatro.common.entity.base.BaseKeyEntity;

public class FollowActivityBanner extends BaseKeyEntity {
    private String actUrl;      //图片点击的链接
    private String shareCopy;   //分享的文案
    private String actImage;    //活动展示的图片

    public String getActUrl() {
        return actUrl;
    }

    public void setActUrl(String actUrl) {
        this.actUrl = actUrl;
    }

    public String getShareCopy() {
        return shareCopy;
    }

    public void setShareCopy(String shareCopy) {
        this.shareCopy = shareCopy;
    }

    public String getActImage() {
        return actImage;
    }

    public void setActImage(String actImage) {
        this.actImage = actImage;
    }

    /**
     * True only when all three strings are null or empty; any one non-empty field counts as
     * content.
     */
    public boolean hasNoContent() {
        return TextUtils.isEmpty(actUrl) &&
                TextUtils.isEmpty(shareCopy) &&
                TextUtils.isEmpty(actImage);
    }

    /**
     * Shares the key "fxfollow" with FollowArtistRoomInfo.
     */
    @Override public String getKey() {
        return "fxfollow";
    }
}
