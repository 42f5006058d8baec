package com.zaltatro.android.concerts.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** A performer of a concert, as a concert's page receives it ("key_item_performers"). */
public class ConcertSinger implements Parcelable {

    private long id;
    private String name;
    private String avatarUrl;

    public ConcertSinger() {
    }

    protected ConcertSinger(Parcel in) {
        id = in.readLong();
        name = in.readString();
        avatarUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(avatarUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConcertSinger> CREATOR = new Creator<ConcertSinger>() {
        @Override
        public ConcertSinger createFromParcel(Parcel in) {
            return new ConcertSinger(in);
        }

        @Override
        public ConcertSinger[] newArray(int size) {
            return new ConcertSinger[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
