/*
 * Parcelable summary of a long video: like and view counts, a source string and a nested
 * BunchAuthorInfo. The only constructor reads a Parcel, taking fields in the order likes, author,
 * source, views, which matches writeToParcel.
 */
package com.zaltatro.android.share.ccvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

public class BunchVideo implements Parcelable, PtcBaseEntity {
    /**
     * 点赞量
     */
    public int likes;
    /**
     * 长视频作者
     */
    public BunchAuthorInfo longVideoAuthor;
    /**
     * 长视频来源
     */
    public String source;
    /**
     * 播放量
     */
    public int views;
    protected BunchVideo(Parcel in) {
        likes = in.readInt();
        // The nested author is read with BunchAuthorInfo's class loader so that its CREATOR can be
        // found, and a null author written by writeParcelable comes back as null.
        longVideoAuthor = in.readParcelable(BunchAuthorInfo.class.getClassLoader());
        source = in.readString();
        views = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(likes);
        dest.writeParcelable(longVideoAuthor, flags);
        dest.writeString(source);
        dest.writeInt(views);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BunchVideo> CREATOR = new Creator<BunchVideo>() {
        @Override
        public BunchVideo createFromParcel(Parcel in) {
            return new BunchVideo(in);
        }

        @Override
        public BunchVideo[] newArray(int size) {
            return new BunchVideo[size];
        }
    };
}
