package com.zaltatro.framework.avatar.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A singer (author) of the playing song by its id and name, as the player hands the song's
 * authors to the lyric share and poster pages.
 */
public class AuthorBaseInfo implements Parcelable {
    public int authorId;
    public String authorName;

    public AuthorBaseInfo() {
    }

    protected AuthorBaseInfo(Parcel in) {
        authorId = in.readInt();
        authorName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(authorId);
        dest.writeString(authorName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AuthorBaseInfo> CREATOR = new Creator<AuthorBaseInfo>() {
        @Override
        public AuthorBaseInfo createFromParcel(Parcel in) {
            return new AuthorBaseInfo(in);
        }

        @Override
        public AuthorBaseInfo[] newArray(int size) {
            return new AuthorBaseInfo[size];
        }
    };
}
