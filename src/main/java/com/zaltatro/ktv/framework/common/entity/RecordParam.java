package com.zaltatro.ktv.framework.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the KTV service is to record, as it travels over binder (IKtvService.setRecordParam and the
 * calls beside it): the accompaniment(s) to play under the voice, where to write the recording and
 * in which format, and the accompaniment span and the time recording starts at (ms). These are the
 * values the recorder reads from a record param (KtvRecorderManager.setRecordParam).
 */
public class RecordParam implements Parcelable {
    public String accompany;
    public String accompany2;
    public String destpath;
    public int formattype;
    public long startMs;
    public long endMs;
    public long startRecordMs;

    protected RecordParam(Parcel in) {
        accompany = in.readString();
        accompany2 = in.readString();
        destpath = in.readString();
        formattype = in.readInt();
        startMs = in.readLong();
        endMs = in.readLong();
        startRecordMs = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accompany);
        dest.writeString(accompany2);
        dest.writeString(destpath);
        dest.writeInt(formattype);
        dest.writeLong(startMs);
        dest.writeLong(endMs);
        dest.writeLong(startRecordMs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RecordParam> CREATOR = new Parcelable.Creator<RecordParam>() {
        public RecordParam createFromParcel(Parcel source) {
            return new RecordParam(source);
        }

        public RecordParam[] newArray(int size) {
            return new RecordParam[size];
        }
    };
}
