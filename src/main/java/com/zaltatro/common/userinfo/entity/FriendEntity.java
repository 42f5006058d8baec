package com.zaltatro.common.userinfo.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user that the signed-in user has a relation with (a friend, a followed user or a fan), as the
 * user info cache and the message center keep it. It crosses from the message service to the app,
 * so it is Parcelable. The id is kept as the text the server and the cache give.
 */
public class FriendEntity implements Parcelable {

    private String userId;
    private String nickName;
    private String avatarUrl;
    private int gender;
    /** The relation's source: 1 for a star user, else the user's level. */
    private int source;
    private String highlightedName;
    private String lastActiveTimeText;

    public static FriendEntity create() {
        return new FriendEntity();
    }

    public static FriendEntity obtain() {
        return new FriendEntity();
    }

    /** An entity with no user, which a caller fills in. */
    public static FriendEntity createEmpty() {
        return new FriendEntity();
    }

    public FriendEntity() {
    }

    protected FriendEntity(Parcel in) {
        userId = in.readString();
        nickName = in.readString();
        avatarUrl = in.readString();
        gender = in.readInt();
        source = in.readInt();
        highlightedName = in.readString();
        lastActiveTimeText = in.readString();
    }

    /** The user's id; 0 when it is missing or no number. */
    public long getUserId() {
        try {
            return userId == null ? 0 : Long.parseLong(userId.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /** setNickName under the name the friend-info answer's parser calls it by. */
    public void setNickname(String nickName) {
        setNickName(nickName);
    }

    /** setAvatarUrl under the name the friend-info answer's parser calls it by. */
    public void setPic(String avatarUrl) {
        setAvatarUrl(avatarUrl);
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /** The app the name and avatar come from (0 music, 1 live shows, 2 karaoke, 3 games). */
    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setHighlightedName(String highlightedName) {
        this.highlightedName = highlightedName;
    }

    public void setLastActiveTimeText(String lastActiveTimeText) {
        this.lastActiveTimeText = lastActiveTimeText;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeString(avatarUrl);
        dest.writeInt(gender);
        dest.writeInt(source);
        dest.writeString(highlightedName);
        dest.writeString(lastActiveTimeText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FriendEntity> CREATOR = new Creator<FriendEntity>() {
        @Override
        public FriendEntity createFromParcel(Parcel in) {
            return new FriendEntity(in);
        }

        @Override
        public FriendEntity[] newArray(int size) {
            return new FriendEntity[size];
        }
    };
}
