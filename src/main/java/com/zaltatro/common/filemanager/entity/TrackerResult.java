package com.zaltatro.common.filemanager.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** What a song's address lookup reported: the report address, when, and the kind of address. */
public class TrackerResult implements Parcelable {
    public static final Creator<TrackerResult> CREATOR = new Creator<TrackerResult>() {
        @Override
        public TrackerResult createFromParcel(Parcel in) {
            return new TrackerResult(in.readString(), in.readLong(), in.readInt());
        }

        @Override
        public TrackerResult[] newArray(int size) {
            return new TrackerResult[size];
        }
    };

    private final String reportUrl;
    private final long time;
    private final int songUrlType;

    public TrackerResult(String reportUrl, long time, int songUrlType) {
        this.reportUrl = reportUrl;
        this.time = time;
        this.songUrlType = songUrlType;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public long getTime() {
        return time;
    }

    public int getSongUrlType() {
        return songUrlType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reportUrl);
        dest.writeLong(time);
        dest.writeInt(songUrlType);
    }
}
