package com.zaltatro.dto.sing.opus;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.ktv.android.song.entity.KtvOpusInfo;

/**
 * An opus as the recommendation and comment screens carry it: its base facts, its album picture
 * and how often it was heard. The getKtvOpus* members read the base facts and its singer, and give
 * 0 or null while those are missing.
 */
public class PBOpusInfo implements Parcelable, KtvOpusInfo {
    private OpusBaseInfo baseInfo;
    private String albumURL;
    private int listenNum;

    public PBOpusInfo() {
    }

    protected PBOpusInfo(Parcel in) {
        baseInfo = in.readParcelable(OpusBaseInfo.class.getClassLoader());
        albumURL = in.readString();
        listenNum = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(baseInfo, flags);
        dest.writeString(albumURL);
        dest.writeInt(listenNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PBOpusInfo> CREATOR = new Creator<PBOpusInfo>() {
        @Override
        public PBOpusInfo createFromParcel(Parcel in) {
            return new PBOpusInfo(in);
        }

        @Override
        public PBOpusInfo[] newArray(int size) {
            return new PBOpusInfo[size];
        }
    };

    public OpusBaseInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(OpusBaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public String getAlbumURL() {
        return albumURL;
    }

    public void setAlbumURL(String albumURL) {
        this.albumURL = albumURL;
    }

    public int getListenNum() {
        return listenNum;
    }

    public void setListenNum(int listenNum) {
        this.listenNum = listenNum;
    }

    public long getKtvOpusId() {
        return baseInfo == null ? 0 : baseInfo.getOpusId();
    }

    public String getKtvOpusHash() {
        return baseInfo == null ? null : baseInfo.getOpusHash();
    }

    public String getKtvOpusName() {
        return baseInfo == null ? null : baseInfo.getOpusName();
    }

    private PlayerBase author() {
        return baseInfo == null ? null : baseInfo.getPlayer();
    }

    public long getKtvOpusAuthorId() {
        return author() == null ? 0 : author().getPlayerId();
    }

    public String getKtvOpusAuthorName() {
        return author() == null ? null : author().getNickname();
    }

    public String getKtvOpusAuthorHeadUrl() {
        return author() == null ? null : author().getHeadImg();
    }
}
