/*
 * Models a song sheet (playlist) entry with getters and setters and makes it Parcelable so it can
 * pass between Android components. writeToParcel and the Parcel constructor handle thirteen fields
 * in one fixed order, with strings, ints and one-byte booleans interleaved. Any reorder, addition
 * or removal must be mirrored on both sides, or every later field reads the wrong value. toString
 * prints every field for logging.
 */
package com.zaltatro.fanxing.allinone.sdk.main.songsheet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

/**
 * @ClassName: FxSongSheetEntity
 * @Description: 热门歌单模型
 */
public class FxSongSheetEntity implements Parcelable, PtcBaseEntity {
    /**
     * 歌单名称
     */
    private String title;
    /**
     * 播放量
     */
    private int playNum;
    /**
     * 歌单封面
     */
    private String image;
    /**
     * 封面类型
     */
    private int imageType;
    /**
     * 歌单在栏目中的索引顺序
     */
    private int index;
    /**
     * 歌单生成日期
     */
    private String periodicalDate;
    /**
     * 歌单全局id
     */
    private String globalCollectionId;
    /**
     * 歌单创建时间
     */
    private String publishTime;
    /**
     * 是否自动歌单
     */
    private boolean auto;
    /**
     * 是否精选
     */
    private boolean excellent;
    /**
     * 歌单id
     */
    private String songListId;
    /**
     * 歌单专题id
     */
    private String specialId;
    /**
     * 是否为拉歌歌单
     */
    private boolean isLive;

    /**
     * The no-arg constructor leaves strings null, numbers zero and flags false; fields are filled
     * through the setters.
     */
    public FxSongSheetEntity() {
    }

    /**
     * Getters return stored values as they are, so string fields may be null if never set or if a
     * null string came through the parcel.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPlayNum() {
        return playNum;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public String getImage() {
        return image;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public boolean isAuto() {
        return auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public boolean isExcellent() {
        return excellent;
    }

    public void setExcellent(boolean excellent) {
        this.excellent = excellent;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPeriodicalDate() {
        return periodicalDate;
    }

    public void setPeriodicalDate(String periodicalDate) {
        this.periodicalDate = periodicalDate;
    }

    public String getGlobalCollectionId() {
        return globalCollectionId;
    }

    public void setGlobalCollectionId(String globalCollectionId) {
        this.globalCollectionId = globalCollectionId;
    }

    public String getSpecialId() {
        return specialId;
    }

    public void setSpecialId(String specialId) {
        this.specialId = specialId;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public String getSongListId() {
        return songListId;
    }

    public void setSongListId(String songListId) {
        this.songListId = songListId;
    }

    /**
     * Includes every field and quotes the strings, so a null string prints as 'null'.
     */
    @Override
    public String toString() {
        return "FxSongSheetEntity{" +
                "title='" + title + '\'' +
                ", playNum=" + playNum +
                ", image='" + image + '\'' +
                ", imageType=" + imageType +
                ", index=" + index +
                ", periodicalDate='" + periodicalDate + '\'' +
                ", globalCollectionId='" + globalCollectionId + '\'' +
                ", publishTime='" + publishTime + '\'' +
                ", auto=" + auto +
                ", excellent=" + excellent +
                ", songListId='" + songListId + '\'' +
                ", specialId='" + specialId + '\'' +
                ", isLive=" + isLive +
                '}';
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format; the Parcel constructor below must read the same sequence.
        dest.writeString(this.title);
        dest.writeInt(this.playNum);
        dest.writeString(this.image);
        dest.writeInt(this.imageType);
        dest.writeInt(this.index);
        dest.writeString(this.periodicalDate);
        dest.writeString(this.globalCollectionId);
        dest.writeString(this.publishTime);
        // Booleans are written as one byte, 1 or 0, and are read back with a nonzero test.
        dest.writeByte(this.auto ? (byte) 1 : (byte) 0);
        dest.writeByte(this.excellent ? (byte) 1 : (byte) 0);
        dest.writeString(this.songListId);
        dest.writeString(this.specialId);
        dest.writeByte(this.isLive ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds the entity by reading fields back in writeToParcel's order; a string written as
     * null comes back as null.
     */
    protected FxSongSheetEntity(Parcel in) {
        this.title = in.readString();
        this.playNum = in.readInt();
        this.image = in.readString();
        this.imageType = in.readInt();
        this.index = in.readInt();
        this.periodicalDate = in.readString();
        this.globalCollectionId = in.readString();
        this.publishTime = in.readString();
        // Any nonzero byte reads as true.
        this.auto = in.readByte() != 0;
        this.excellent = in.readByte() != 0;
        this.songListId = in.readString();
        this.specialId = in.readString();
        this.isLive = in.readByte() != 0;
    }

    /**
     * CREATOR is the static field Android looks up by name to unparcel this type; newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<FxSongSheetEntity> CREATOR = new Parcelable.Creator<FxSongSheetEntity>() {
        @Override
        public FxSongSheetEntity createFromParcel(Parcel source) {
            return new FxSongSheetEntity(source);
        }

        @Override
        public FxSongSheetEntity[] newArray(int size) {
            return new FxSongSheetEntity[size];
        }
    };
}
