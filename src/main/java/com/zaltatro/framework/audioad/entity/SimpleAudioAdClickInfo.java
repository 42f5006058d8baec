package com.zaltatro.framework.audioad.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a click on an audio ad opens, per place that shows it. The audio-ad server is not rebuilt,
 * so no click target is ever filled in: an ad that this app has carries an empty one.
 */
public class SimpleAudioAdClickInfo implements Parcelable {

    public static final Creator<SimpleAudioAdClickInfo> CREATOR = new Creator<SimpleAudioAdClickInfo>() {
        @Override
        public SimpleAudioAdClickInfo createFromParcel(Parcel in) {
            return new SimpleAudioAdClickInfo();
        }

        @Override
        public SimpleAudioAdClickInfo[] newArray(int size) {
            return new SimpleAudioAdClickInfo[size];
        }
    };

    public SimpleAudioAdClickInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
