package com.zaltatro.android.kuqun.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kuqun (group radio) that a screen asks the service to play: its group id, name, cover
 * and stream address, and the quality asked for.
 */
public class KuqunInfo implements Parcelable {

    public long groupId;
    public String name;
    public String imgUrl;
    public String url;
    public int quality;

    public KuqunInfo() {
    }

    public KuqunInfo(long groupId, String name, String url) {
        this.groupId = groupId;
        this.name = name;
        this.url = url;
    }

    protected KuqunInfo(Parcel in) {
        groupId = in.readLong();
        name = in.readString();
        imgUrl = in.readString();
        url = in.readString();
        quality = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(groupId);
        dest.writeString(name);
        dest.writeString(imgUrl);
        dest.writeString(url);
        dest.writeInt(quality);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KuqunInfo> CREATOR = new Creator<KuqunInfo>() {
        @Override
        public KuqunInfo createFromParcel(Parcel in) {
            return new KuqunInfo(in);
        }

        @Override
        public KuqunInfo[] newArray(int size) {
            return new KuqunInfo[size];
        }
    };
}
