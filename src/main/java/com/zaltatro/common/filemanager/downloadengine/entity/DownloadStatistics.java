package com.zaltatro.common.filemanager.downloadengine.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The statistics of a download that the file manager hands to its FileListener callbacks with
 * each event; it crosses processes with them. The download pages read nothing of it.
 */
public class DownloadStatistics implements Parcelable {

    public DownloadStatistics() {
    }

    protected DownloadStatistics(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DownloadStatistics> CREATOR = new Creator<DownloadStatistics>() {
        @Override
        public DownloadStatistics createFromParcel(Parcel in) {
            return new DownloadStatistics(in);
        }

        @Override
        public DownloadStatistics[] newArray(int size) {
            return new DownloadStatistics[size];
        }
    };
}
