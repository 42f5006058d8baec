package com.zaltatro.framework.musicfees.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the coin (kubi) purchase page is opened with: the song to buy, its price in yuan, the
 * page's texts, the module and funnel that led there and the user's data for the page.
 */
public class KuBiBuyInfo implements Parcelable {
    public static final Creator<KuBiBuyInfo> CREATOR = new Creator<KuBiBuyInfo>() {
        @Override
        public KuBiBuyInfo createFromParcel(Parcel source) {
            return new KuBiBuyInfo(source);
        }

        @Override
        public KuBiBuyInfo[] newArray(int size) {
            return new KuBiBuyInfo[size];
        }
    };

    public String hash;
    public long mixId;
    public int albumId;
    public String songName;
    public String singerName;
    public float price;
    public String url;
    public String title;
    public String subtitle;
    public int moduleId;
    public int funnelSourceId;
    public String configValue;
    public String userInfo;
    public String userExtra;

    public KuBiBuyInfo() {
    }

    protected KuBiBuyInfo(Parcel in) {
        hash = in.readString();
        mixId = in.readLong();
        albumId = in.readInt();
        songName = in.readString();
        singerName = in.readString();
        price = in.readFloat();
        url = in.readString();
        title = in.readString();
        subtitle = in.readString();
        moduleId = in.readInt();
        funnelSourceId = in.readInt();
        configValue = in.readString();
        userInfo = in.readString();
        userExtra = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeLong(mixId);
        dest.writeInt(albumId);
        dest.writeString(songName);
        dest.writeString(singerName);
        dest.writeFloat(price);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeInt(moduleId);
        dest.writeInt(funnelSourceId);
        dest.writeString(configValue);
        dest.writeString(userInfo);
        dest.writeString(userExtra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The purchase for the log; the user's data stays out of it. */
    public String toLogString() {
        return "hash=" + hash + ", mixId=" + mixId + ", albumId=" + albumId + ", song=" + songName
                + ", singer=" + singerName + ", price=" + price + ", moduleId=" + moduleId
                + ", funnelSourceId=" + funnelSourceId;
    }
}
