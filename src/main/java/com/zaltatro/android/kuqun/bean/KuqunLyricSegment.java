package com.zaltatro.android.kuqun.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One part of a song that a kuqun plays: from startTime to endTime, in milliseconds.
 */
public class KuqunLyricSegment implements Parcelable {

    public int startTime;
    public int endTime;

    public KuqunLyricSegment() {
    }

    public KuqunLyricSegment(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    protected KuqunLyricSegment(Parcel in) {
        startTime = in.readInt();
        endTime = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(startTime);
        dest.writeInt(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KuqunLyricSegment> CREATOR = new Creator<KuqunLyricSegment>() {
        @Override
        public KuqunLyricSegment createFromParcel(Parcel in) {
            return new KuqunLyricSegment(in);
        }

        @Override
        public KuqunLyricSegment[] newArray(int size) {
            return new KuqunLyricSegment[size];
        }
    };
}
