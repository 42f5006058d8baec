package com.zaltatro.framework.avatar.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One singer (author) of a song: the author's id and name, as the avatar menus list them.
 * Parcelable, so the singers of a song travel to the avatar preview in its extras.
 */
public class AuthorIDName implements Parcelable {
    private int authorId;
    private String authorName;

    public static final Creator<AuthorIDName> CREATOR = new Creator<AuthorIDName>() {
        @Override
        public AuthorIDName createFromParcel(Parcel in) {
            AuthorIDName idName = new AuthorIDName();
            idName.authorId = in.readInt();
            idName.authorName = in.readString();
            return idName;
        }

        @Override
        public AuthorIDName[] newArray(int size) {
            return new AuthorIDName[size];
        }
    };

    public int getAuthorId() {
        return authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(authorId);
        dest.writeString(authorName);
    }
}
