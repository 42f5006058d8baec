/*
 * Holds a chart's details as plain strings (ids, names, URLs, times, counts) and passes them
 * between Android components as a Parcelable, while ShareImageProvider callers read its image and
 * thumbnail URLs. writeToParcel writes seventeen strings in a fixed order, and the CREATOR's
 * readFromParcel reads them back in that same order into a new instance through its setters and
 * the two public URL fields, so both lists must change together.
 */
package com.zaltatro.framework.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.share.ShareImageProvider;

// 榜单Entity
public class RankList implements Parcelable, ShareImageProvider {
    private String rankId;
    private String name;
    private String type;
    private String coverUrl;
    private String creator;
    private String createTime;
    private String updateTime;
    private String description;
    private String tags;
    private String shareUrl;
    private String link;
    /**
     * Both counts are kept as text, so any value, null included, is written and read back as
     * given, with no parsing or range check.
     */
    private String playCount;
    private String shareCount;
    private String remark;
    private String note;
    /**
     * These two URLs are public fields that start as null; the CREATOR assigns them directly, and
     * getImageUrl and getThumbUrl return them as they stand.
     */
    public String imageUrl = null;
    public String thumbUrl = null;
    @Override
    public String getImageUrl() {
        return imageUrl;
    }
    @Override
    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rankId);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(coverUrl);
        dest.writeString(creator);
        dest.writeString(createTime);
        dest.writeString(updateTime);
        dest.writeString(description);
        dest.writeString(tags);
        dest.writeString(shareUrl);
        dest.writeString(link);
        // shareCount is written before playCount, the reverse of the field order; readFromParcel
        // keeps the same order, so changing it on only one side would put each count into the
        // other field.
        dest.writeString(shareCount);
        dest.writeString(playCount);
        dest.writeString(remark);
        dest.writeString(note);
        // The two image URLs are written last, so readFromParcel must also read them last.
        dest.writeString(imageUrl);
        dest.writeString(thumbUrl);
    }

    public void setRankId(String rankId) {
        this.rankId = rankId;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }


    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }


    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }


    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }


    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }


    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }


    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }


    public String getPlayCount() {
        return playCount;
    }

    public void setPlayCount(String playCount) {
        this.playCount = playCount;
    }


    public String getShareCount() {
        return shareCount;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }


    public void setRemark(String remark) {
        this.remark = remark;
    }


    public void setNote(String note) {
        this.note = note;
    }

    /**
     * createFromParcel and newArray only delegate to the two helper methods below, which do the
     * actual reading and array creation.
     */
    public static final Creator<RankList> CREATOR = new Creator<RankList>() {
        @Override
        public RankList createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public RankList[] newArray(int size) {
            return newRankListArray(size);
        }

        // Each readString takes the next value in the order writeToParcel wrote them, so each
        // setter call here must stay at the same position as its matching write.
        public RankList readFromParcel(Parcel source) {
            RankList list = new RankList();
            list.setRankId(source.readString());
            list.setName(source.readString());
            list.setType(source.readString());
            list.setCoverUrl(source.readString());
            list.setCreator(source.readString());
            list.setCreateTime(source.readString());
            list.setUpdateTime(source.readString());
            list.setDescription(source.readString());
            list.setTags(source.readString());
            list.setShareUrl(source.readString());
            list.setLink(source.readString());
            list.setShareCount(source.readString());
            list.setPlayCount(source.readString());
            list.setRemark(source.readString());
            list.setNote(source.readString());
            list.imageUrl = source.readString();
            list.thumbUrl = source.readString();
            return list;
        }

        // Returns an array of the requested size with every slot null, as the platform expects
        // when it unparcels arrays of RankList.
        public RankList[] newRankListArray(int size) {
            return new RankList[size];
        }
    };
}
