package com.zaltatro.framework.lyric.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user who made a version of a lyric, as the lyric service lists them. The author type is the
 * part the user had: 0, 1 and 4 edited the lyric, 2 collected it, 3 pushed it; the lyric type of a
 * contribution takes the same values. The user id doubles as the author id; the time is the
 * upload time as the service writes it.
 */
public class LyricAuthorBean implements Parcelable {
    private String userId;
    private String nickname;
    private String avatarUrl;
    private String time;
    private int authorType;

    public LyricAuthorBean() {
    }

    protected LyricAuthorBean(Parcel in) {
        userId = in.readString();
        nickname = in.readString();
        avatarUrl = in.readString();
        time = in.readString();
        authorType = in.readInt();
    }

    public String getUserId() {
        return userId;
    }

    public String getAuthorId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getName() {
        return nickname;
    }

    public String getAuthorName() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getTime() {
        return time;
    }

    public int getAuthorType() {
        return authorType;
    }

    public int getLyricType() {
        return authorType;
    }

    /** The author's part as the badge code that the author list shows for it. */
    public int getPosition() {
        return authorType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nickname);
        dest.writeString(avatarUrl);
        dest.writeString(time);
        dest.writeInt(authorType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LyricAuthorBean> CREATOR = new Creator<LyricAuthorBean>() {
        @Override
        public LyricAuthorBean createFromParcel(Parcel in) {
            return new LyricAuthorBean(in);
        }

        @Override
        public LyricAuthorBean[] newArray(int size) {
            return new LyricAuthorBean[size];
        }
    };
}
