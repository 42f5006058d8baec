package com.zaltatro.common.module.fm.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One FM radio channel: its key, names, stream address and images.
 */
public class RadioEntry implements Parcelable {

    private long radioKey;
    private long channelId;
    private String radioName;
    private String name;
    private String url;
    private String coverUrl;
    private String imageUrl;

    public RadioEntry() {
    }

    protected RadioEntry(Parcel in) {
        radioKey = in.readLong();
        channelId = in.readLong();
        radioName = in.readString();
        name = in.readString();
        url = in.readString();
        coverUrl = in.readString();
        imageUrl = in.readString();
    }

    public long getRadioKey() {
        return radioKey;
    }

    public void setRadioKey(long radioKey) {
        this.radioKey = radioKey;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public String getRadioName() {
        return radioName;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    /** The name of the channel that plays. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(radioKey);
        dest.writeLong(channelId);
        dest.writeString(radioName);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(coverUrl);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RadioEntry> CREATOR = new Creator<RadioEntry>() {
        @Override
        public RadioEntry createFromParcel(Parcel in) {
            return new RadioEntry(in);
        }

        @Override
        public RadioEntry[] newArray(int size) {
            return new RadioEntry[size];
        }
    };
}
