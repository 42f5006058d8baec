package com.zaltatro.ktv.framework.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the KTV service found when it probed a media file (IKtvService.probeFile and probeFileInfo):
 * the file's path and its media length (ms).
 */
public class KtvFileMediaProbeEntity implements Parcelable {
    public String path;
    public long duration;

    protected KtvFileMediaProbeEntity(Parcel in) {
        path = in.readString();
        duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<KtvFileMediaProbeEntity> CREATOR = new Parcelable.Creator<KtvFileMediaProbeEntity>() {
        public KtvFileMediaProbeEntity createFromParcel(Parcel source) {
            return new KtvFileMediaProbeEntity(source);
        }

        public KtvFileMediaProbeEntity[] newArray(int size) {
            return new KtvFileMediaProbeEntity[size];
        }
    };
}
