/*
 * Album record that lists and music-fee checks read through getters and setters, and that moves
 * between components as a Parcelable. writeToParcel and CREATOR.createFromParcel form one pair:
 * they write and read eleven fields in one fixed order (album id, album name, singer name, intro,
 * publish time, image URL, singer id, charge, expire, buy, buy count). Every other field is left
 * out of the parcel, so a copy rebuilt from a parcel holds those at their declared initial values,
 * for example item type 6 and visibility 1. It also acts as a SpecialTagHolder through the
 * special-tag pair and as an ItemType through getItemType.
 */
package com.zaltatro.framework.netmusic.bills.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.netmusic.entity.ItemType;

import java.util.List;

public class SingerAlbum implements Parcelable, MusicFeeUtils.SpecialTagHolder, ItemType {

    /**
     * Rebuilds an album from a parcel written by writeToParcel; the reads must keep the same order
     * and types as the writes, or each later field would take another field's bytes.
     */
    public static final Parcelable.Creator<SingerAlbum> CREATOR = new Parcelable.Creator<SingerAlbum>() {

        @Override
        public SingerAlbum createFromParcel(Parcel source) {
            // Starts from the no-argument constructor, so each field the parcel does not carry
            // keeps its declared initial value: type 6, state 0, visibility 1, and zero or null
            // for the rest.
            SingerAlbum album = new SingerAlbum();
            // A long is read first because writeToParcel writes albumId first with writeLong.
            album.albumId = source.readLong();
            album.albumName = source.readString();
            album.singerName = source.readString();
            album.intro = source.readString();
            album.publishTime = source.readString();
            album.imgUrl = source.readString();
            // The five ints from here on mirror writeToParcel: singer id, charge, expire, buy,
            // then buy count.
            album.singerId = source.readInt();
            album.charge = source.readInt();
            album.expire = source.readInt();
            album.buy = source.readInt();
            album.buyCount = source.readInt();
            return album;
        }

        @Override
        public SingerAlbum[] newArray(int size) {
            // Allocates an array of the requested size with null slots, as the Parcelable contract
            // asks.
            return new SingerAlbum[size];
        }

    };
    
    
    /**
     * 专辑ID
     */
    private long albumId;
    
    /**
     * 专辑名
     */
    private String albumName;
    
    /**
     * 歌手名
     */
    private String singerName;
    
    /**
     * 简介
     */
    private String intro;
    
    /**
     * 发布日期
     */
    private String publishTime;
    
    /**
     * 图片
     */
    private String imgUrl;
    
    /**
     * Not written to the parcel, so a copy made by createFromParcel has it as null.
     */
    private String cdUrl;
    
    /**
     * 歌手ID
     */
    private int singerId;
    
    /**
     * Shown as isFirst in toString; not parcelled.
     */
    private int firstFlag;
    
    private int quality;

    /**
     * 排名
     */
    private int rank;
    
    /**
     * 是否收费
     */
    private int charge;
    
    private int expire;
    
    /**
     * 包含的歌曲数，默认为0
     */
    public int songCount;
    
    /**
     * 是否已购买
     */
    private int buy;
    
    /**
     * 专辑已销售数量
     */
    private int buyCount;
    // How the album is sold: 1 when it is bought as a whole.
    private int payType;
    
    /**
     * 显示转换后的专辑名
     */
    private CharSequence albumChar;
    
    /**
     * 转换的歌手名
     */
    private CharSequence singerChar;
    
    private int highlightColor;
    
    /**
     * 摘要
     */
    private CharSequence subtitle;
    
    /**
     * Public, and also exposed as the SpecialTagHolder tag: getSpecial_tag and setSpecial_tag read
     * and write this same field. It is not parcelled.
     */
    public int specialTag;
    
    /**
     * Returned by getItemType; stays 6 until setType changes it, and a parcelled copy falls back
     * to 6.
     */
    private int type = 6;
    
    private String shareUrl;
    
    private CharSequence summary;
    
    private List<String> tags;
    
    /**
     * Package-private, so classes in this package can set it directly as well as through
     * setLinkInfo.
     */
    SingerImages linkInfo;

    /**
     * Starts at 0 and is read back through getState; not parcelled.
     */
    private int state = 0;
    
    private String remark;
    
    /**
     * Starts at 1; as a private field, only setVisibility changes it.
     */
    private int visibility = 1;
    
    /**
     * 优先级
     */
    private int priority;

    /**
     * 是否可见，默认为1
     */
    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
    
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Returns the public specialTag field, so a direct write to that field shows up here too.
     */
    @Override
    public int getSpecial_tag() {
        return specialTag;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }
    
    public int getQuality() {
        return quality;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
    
    public int getRank() {
        return rank;
    }

    @Override
    public void setSpecial_tag(int special_tag) {
        this.specialTag = special_tag;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setState(int state) {
        this.state = state;
    }
    
    public int getState() {
        return state;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
    
    
    public String getCdUrl() {
        return cdUrl;
    }

    public void setCdUrl(String cdUrl) {
        this.cdUrl = cdUrl;
    }

    public int getSingerId() {
        return singerId;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }
    
    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getCharge() {
        return charge;
    }
    
    public void setCharge(int charge) {
        this.charge = charge;
    }
    
    public void setBuy(int buy) {
        this.buy = buy;
    }
    
    public int getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(int buyCount) {
        this.buyCount = buyCount;
    }

    /**
     * Debug text of the ids, names, pricing and display fields; some labels differ from the field
     * names, such as isFirst for firstFlag and mAlbumChar for albumChar.
     */
    @Override
    public String toString() {
        return "SingerAlbum{" +
                "albumid=" + albumId +
                ", albumname='" + albumName + '\'' +
                ", singerName='" + singerName + '\'' +
                ", intro='" + intro + '\'' +
                ", publishtime='" + publishTime + '\'' +
                ", imgurl='" + imgUrl + '\'' +
                ", cdUrl='" + cdUrl + '\'' +
                ", singerId=" + singerId +
                ", isFirst=" + firstFlag +
                ", charge=" + charge +
                ", expire=" + expire +
                ", songCount=" + songCount +
                ", buy=" + buy +
                ", buyCount=" + buyCount +
                ", mAlbumChar=" + albumChar +
                ", mSingerChar=" + singerChar +
                ", mHighlightColor=" + highlightColor +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0: the parcel holds only longs, ints and strings, no file descriptors.
        return 0;
    }

    /**
     * Writes the eleven parcelled fields in the order CREATOR reads them; a new field needs a
     * write here and a read there at the same position. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.albumId);
        dest.writeString(this.albumName);
        dest.writeString(this.singerName);
        dest.writeString(this.intro);
        dest.writeString(this.publishTime);
        dest.writeString(this.imgUrl);
        dest.writeInt(this.singerId);
        dest.writeInt(this.charge);
        dest.writeInt(this.expire);
        dest.writeInt(this.buy);
        dest.writeInt(this.buyCount);
        
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public CharSequence getAlbumChar() {
        return albumChar;
    }

    public void setAlbumChar(CharSequence albumChar) {
        this.albumChar = albumChar;
    }

    /** The album's source id in its encoded (hash) form, as the long-audio pages carry it; not parcelled. */
    private String encodedSourceId;

    public String getEncodedSourceId() {
        return encodedSourceId;
    }

    public void setEncodedSourceId(String encodedSourceId) {
        this.encodedSourceId = encodedSourceId;
    }

    public CharSequence getSingerChar() {
        return singerChar;
    }

    public void setSingerChar(CharSequence singerChar) {
        this.singerChar = singerChar;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public int getFirstFlag() {
        return firstFlag;
    }

    public void setFirstFlag(int firstFlag) {
        this.firstFlag = firstFlag;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Replaces the default item type 6 that getItemType reports; the value is lost across
     * parceling.
     */
    public void setType(int albumType) {
        type = albumType;
    }

    @Override
    public int getItemType() {
        return type;
    }
    
    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public CharSequence getSummary() {
        return summary;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public SingerImages getLinkInfo() {
        return linkInfo;
    }

    public void setLinkInfo(SingerImages linkInfo) {
        this.linkInfo = linkInfo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
    
}
