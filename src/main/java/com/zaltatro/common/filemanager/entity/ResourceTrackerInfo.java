package com.zaltatro.common.filemanager.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a resource of one quality can be fetched: its address, the backup addresses and its size,
 * with the singer it belongs to.
 */
public class ResourceTrackerInfo implements Parcelable {
    public static final Creator<ResourceTrackerInfo> CREATOR = new Creator<ResourceTrackerInfo>() {
        @Override
        public ResourceTrackerInfo createFromParcel(Parcel in) {
            return new ResourceTrackerInfo(in.readString(), in.readInt(), in.readString(), in.readString(),
                    in.createStringArray(), in.readLong());
        }

        @Override
        public ResourceTrackerInfo[] newArray(int size) {
            return new ResourceTrackerInfo[size];
        }
    };

    private final String singerName;
    private final int quality;
    private final String key;
    private final String url;
    private final String[] backupUrls;
    private final long fileSize;

    public ResourceTrackerInfo(String singerName, int quality, String key, String url, String[] backupUrls,
            long fileSize) {
        this.singerName = singerName;
        this.quality = quality;
        this.key = key;
        this.url = url;
        this.backupUrls = backupUrls;
        this.fileSize = fileSize;
    }

    public String getSingerName() {
        return singerName;
    }

    /** an AudioQuality value */
    public int getQuality() {
        return quality;
    }

    /** the resource's hash, by which it is looked up */
    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public String[] getBackupUrls() {
        return backupUrls;
    }

    public long getFileSize() {
        return fileSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(singerName);
        dest.writeInt(quality);
        dest.writeString(key);
        dest.writeString(url);
        dest.writeStringArray(backupUrls);
        dest.writeLong(fileSize);
    }
}
