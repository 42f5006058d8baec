/*
 * Describes one followed or recommended anchor room: identity, display name and logo, live state,
 * ranking and guard levels. It is filled by the follow-list and message parsers, and equality
 * depends only on roomId.
 */
package com.zaltatro.common.fxdialog.model;

import android.os.Bundle;

import com.zaltatro.common.entity.base.BaseKeyEntity;
import com.zaltatro.fanxing.enterproxy.Source;

public class FollowArtistRoomInfo extends BaseKeyEntity {
    public long kugouId;
    public long userId;
    /**
     * 是否官方歌手
     */
    public boolean isOfficialSinger = false;
    /**
     * 昵称
     */
    public String nickName;
    /**
     * logo地址
     */
    public String logo;

    /**
     * Public field that no code here sets; it stays 0 until a caller assigns it.
     */
    public int pageNum = 0;

    public String extraTag;

    public String extraData;

    public String playuuid = "";

    public String recomJson = "";
    /** 饭团等级 */
    public int guard;
    /** 真爱团等级 */
    public int littleGuard;

    public String text = "";

    public static final String FROM_FOLLOW = "0";
    public static final String FROM_REAL_SING_RECOMMEND = "1";
    public static final String FROM_HOT_RECOMMED = "2";

    //0,1,2分别对应 关注列表,实时接唱推荐,热门推荐
    public String from = "";

    //扩展字段
    public Bundle extras;


    /**
     * 是否在线
     */
    public boolean isOnline() {
        // Only status 1 counts as online; both parsers default a missing status to 1.
        return (status == 1);
    }

    /**
     * 主播直播类型
     */
    public int liveType;

    public int sort;
    //1：直播（在线）
    public int status;

    public String getNickName() {
        return nickName;
    }

    public String getLogo() {
        return logo;
    }

    public int getLiveType() {
        return liveType;
    }

    @Override
    public Source getSource() {
        // Falls back to TING_MAIN_FOLLOWED when no source has been set.
        return source == null ? Source.TING_MAIN_FOLLOWED : source;
    }

    @Override public String toString() {
        return "FollowArtistRoomInfo{" +
                "userId=" + userId +
                "kugouId=" + kugouId +
                ", nickName='" + nickName + '\'' +
                ", logo='" + logo + '\'' +
                ", roomId=" + roomId +
                ", songName='" + songName + '\'' +
                ", liveType=" + liveType +
                ", sort=" + sort +
                ", status=" + status +
                '}';
    }

    /**
     * Two infos are equal when their roomId matches, whatever the other fields hold, so
     * collections keep one entry per room.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FollowArtistRoomInfo that = (FollowArtistRoomInfo) o;

        return roomId == that.roomId;
    }

    @Override public int hashCode() {
        // Folds the high 32 bits of roomId into the low ones, so rooms that are equal also hash
        // the same.
        return (int) (roomId ^ (roomId >>> 32));
    }

    @Override public String getKey() {
        return "fxfollow";
    }
}
