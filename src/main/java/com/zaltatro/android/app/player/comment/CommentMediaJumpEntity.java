/*
 * Carries the media a comment jumps to (cover, display name, common hash, charge, mix id and an
 * optional music object) between screens, either as a Parcelable or stored in a Bundle as a
 * Serializable. The Parcel constructor and writeToParcel must use the same field order (cover,
 * commonHash, displayName, charge, music, mixId); changing one without the other shifts every
 * later read.
 */
package com.zaltatro.android.app.player.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.utils.DebugLog;

import java.io.Serializable;

/**
 * Description: 音频跳转请求
 */
public class CommentMediaJumpEntity implements Parcelable, Serializable {

    private String cover; //视奏封面
    private String displayName; //展示名称
    private String commonHash;
    /**
     * Zero is the default charge; CommentMusicPlayer.resolveMusicFromEntity copies this value onto
     * the music only when the music's own charge is 0.
     */
    private int charge = 0;
    /**
     * Typed as Parcelable so callers can pass KGMusic, KGSong or other types;
     * resolveMusicFromEntity converts the known ones and reports the rest.
     */
    private Parcelable music = null;
    private long mixId;  //歌曲mixid
    public static final Creator<CommentMediaJumpEntity> CREATOR = new Creator<CommentMediaJumpEntity>() {

        @Override
        public CommentMediaJumpEntity createFromParcel(Parcel source) {
            return new CommentMediaJumpEntity(source);
        }

        @Override
        public CommentMediaJumpEntity[] newArray(int size) {
            return new CommentMediaJumpEntity[size];
        }
    };

    public CommentMediaJumpEntity() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected CommentMediaJumpEntity(Parcel in) {
        cover = in.readString();
        commonHash = in.readString();
        displayName = in.readString();
        charge = in.readInt();
        // A failure while unmarshalling the music is logged and leaves music null, so the entity
        // is still built.
        try {
            // The KGMusic class loader is used to resolve the stored Parcelable's class.
            music = in.readParcelable(KGMusic.class.getClassLoader());
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        mixId = in.readLong();
    }

    public void setCommonHash(String commonHash) {
        this.commonHash = commonHash;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCover() {
        return cover;
    }

    public String getCommonHash() {
        return commonHash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setMusic(Parcelable music) {
        this.music = music;
    }

    public Parcelable getMusic() {
        return music;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cover);
        dest.writeString(commonHash);
        dest.writeString(displayName);
        dest.writeInt(charge);
        // Written with the caller's flags; a null music is written as a null Parcelable and read
        // back as null.
        dest.writeParcelable(music, flags);
        dest.writeLong(mixId);
    }

    public void setMixId(long mixId) {
        this.mixId = mixId;
    }

    public long getMixId() {
        return mixId;
    }

    @Override
    public String toString() {
        return "CmtMediaJumppingEntity{" +
                "cover='" + cover + '\'' +
                ", commonHash='" + commonHash + '\'' +
                ", displayName='" + displayName + '\'' +
                ", charge=" + charge +
                ", mixid=" + mixId +
                ", music=" + music +
                '}';
    }
}
