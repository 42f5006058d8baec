package com.zaltatro.framework.audioad.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How an audio ad's plays and clicks are reported: the kind of tracking (1 the app's own ad
 * server, 2 a third party's) and what the report carries.
 */
public class AudioAdTrackingEntity implements Parcelable {

    public static final Creator<AudioAdTrackingEntity> CREATOR = new Creator<AudioAdTrackingEntity>() {
        @Override
        public AudioAdTrackingEntity createFromParcel(Parcel in) {
            AudioAdTrackingEntity entity = new AudioAdTrackingEntity(in.readInt());
            entity.trackingInfo = in.readString();
            return entity;
        }

        @Override
        public AudioAdTrackingEntity[] newArray(int size) {
            return new AudioAdTrackingEntity[size];
        }
    };

    private final int trackingType;
    private String trackingInfo;

    public AudioAdTrackingEntity(int trackingType) {
        this.trackingType = trackingType;
    }

    public int getTrackingType() {
        return trackingType;
    }

    public String getTrackingInfo() {
        return trackingInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(trackingType);
        dest.writeString(trackingInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
