/*
 * Singer profile record whose public fields callers fill directly, and which moves between
 * components as a Parcelable. writeToParcel and CREATOR write and read ten fields in one shared
 * order: id, name, song, album and MV counts, image URL, first letter, identify type, intro,
 * description. Follow state, fan and listen counts, alias, level, rating, sort order and the other
 * fields are not parcelled, so a rebuilt copy has them as 0 or null. clone gives a shallow copy,
 * so the copy and the original share followInfo.
 */
package com.zaltatro.framework.netmusic.bills.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.userCenter.FollowedSingerInfo;
import com.zaltatro.common.utils.DebugLog;

/**
 * 歌手信息   
*/
public class SingerInfo implements Parcelable, Cloneable {
    
    /**
     * Must read in the exact order of writeToParcel; intro and description come last, after
     * identifyType.
     */
    public static final Parcelable.Creator<SingerInfo> CREATOR = new Parcelable.Creator<SingerInfo>() {

        @Override
        public SingerInfo createFromParcel(Parcel source) {
            SingerInfo entity = new SingerInfo();
            // singerId is a long, so readLong here pairs with writeLong on the write side.
            entity.singerId = source.readLong();
            entity.singerName = source.readString();
            entity.songCount = source.readInt();
            entity.albumCount = source.readInt();
            entity.mvCount = source.readInt();
            entity.imgUrl = source.readString();
            entity.firstLetter = source.readString();
            entity.identifyType = source.readInt();
            entity.intro = source.readString();
            entity.description = source.readString();

            return entity;
        }

        @Override
        public SingerInfo[] newArray(int size) {
            return new SingerInfo[size];
        }

    };

    /**
     * 歌手id
     */
    public long singerId;
    
    /**
     * 歌手名
     */
    public String singerName;
    
    /**
     * 歌手歌曲数
     */
    public int songCount;
    
    /**
     * 歌手专辑数
     */
    public int albumCount;
    
    /**
     * 歌手MV数
     */
    public int mvCount;
    
    /**
     * 歌手头像
     */
    public String imgUrl;
    
    /**
     * 歌手首字母
     */
    public String firstLetter;
    
    /**
     * 歌手简介
     */
    public String intro;
    
    public int identifyType;
    
    /**
     * 关注状态，1为已关注
     */
    public int followStatus;
    
    public int status;
    
    public long updateTime;
    
    /**
     * 别名
     */
    public String alias;
    
    public int level;
    
    
    /**
     * 歌手简介
     */
    public String description;
    
    public int rating;

    /**
     * 粉丝数
     */
    public int fansCount;
    
    /**
     * 关注信息
     */
    public FollowedSingerInfo followInfo;
    /** How many people have listened to the singer's songs; 0 when unknown. */
    public long listenCount;

    /**
     * Returns 0 because the parcel holds only numbers and strings, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    
    public int sortOrder;

    /**
     * 是否关注
     */
    public boolean isFollowed() {
        // Only the value 1 counts as followed; 0 or any other value reads as not followed.
        return followStatus == 1;
    }
    
    @Override
    public String toString() {
        return "SingerInfo [singerId=" + singerId + ", singerName="
                + singerName + ", songCount=" + songCount + ", albumCount="
                + albumCount + ", mvCount=" + mvCount + ", imgurl=" + imgUrl
                + ", firstLetter=" + firstLetter + ", intro=" + intro
                + ", indentify=" + identifyType + "]";
    }
    
    /**
     * This field order is the contract with CREATOR; a new field needs a matching read at the same
     * position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.singerId);
        dest.writeString(this.singerName);
        dest.writeInt(this.songCount);
        dest.writeInt(this.albumCount);
        dest.writeInt(this.mvCount);
        dest.writeString(this.imgUrl);
        dest.writeString(this.firstLetter);
        dest.writeInt(this.identifyType);
        
        dest.writeString(this.intro);
        dest.writeString(this.description);
    }

    /**
     * Copies through Object.clone, which copies field values only, so strings and followInfo are
     * shared references. On CloneNotSupportedException the catch logs it and null is returned.
     */
    @Override
    public Object clone() {
        SingerInfo o = null;
        try {
            o = (SingerInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            DebugLog.logException(e);
        }
        return o;
    }
}
