package com.zaltatro.android.kuqun.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stream quality of a kuqun: the quality level and the address that serves it.
 */
public class KuqunQuality implements Parcelable {

    public int quality;
    public String url;

    public KuqunQuality() {
    }

    public KuqunQuality(int quality, String url) {
        this.quality = quality;
        this.url = url;
    }

    protected KuqunQuality(Parcel in) {
        quality = in.readInt();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(quality);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KuqunQuality> CREATOR = new Creator<KuqunQuality>() {
        @Override
        public KuqunQuality createFromParcel(Parcel in) {
            return new KuqunQuality(in);
        }

        @Override
        public KuqunQuality[] newArray(int size) {
            return new KuqunQuality[size];
        }
    };
}
