package com.zaltatro.common.userCenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.environment.UserPrefs;

import java.io.Serializable;

/**
 * The playlist of another user (or of the user's own page) that a playlist page opens: whose list
 * it is, its cloud list id and global id, its type (1 created, 2 collected, 4 the default list),
 * the name to show for the liked-songs and default lists, and flags that the opening page adds
 * (bit n set by addFlag(n)). It travels as a Parcelable and is cached as a Serializable.
 */
public class GuestSpecialListEntity implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private long userId;
    private long listUserId;
    private int listId;
    private String listName;
    private String globalId;
    private int type;
    private int flags;

    public GuestSpecialListEntity() {
    }

    protected GuestSpecialListEntity(Parcel in) {
        userId = in.readLong();
        listUserId = in.readLong();
        listId = in.readInt();
        listName = in.readString();
        globalId = in.readString();
        type = in.readInt();
        flags = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeLong(listUserId);
        dest.writeInt(listId);
        dest.writeString(listName);
        dest.writeString(globalId);
        dest.writeInt(type);
        dest.writeInt(this.flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GuestSpecialListEntity> CREATOR = new Creator<GuestSpecialListEntity>() {
        @Override
        public GuestSpecialListEntity createFromParcel(Parcel in) {
            return new GuestSpecialListEntity(in);
        }

        @Override
        public GuestSpecialListEntity[] newArray(int size) {
            return new GuestSpecialListEntity[size];
        }
    };

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setListUserId(long listUserId) {
        this.listUserId = listUserId;
    }

    public int getListId() {
        return listId;
    }

    public void setCloudListId(int cloudListId) {
        this.listId = cloudListId;
    }

    public void setFavoriteCount(int cloudListId) {
        this.listId = cloudListId;
    }

    public void setListInfo(int listId, String listName) {
        this.listId = listId;
        this.listName = listName;
    }

    /** Shows the list under the given name when it is the owner's liked-songs list. */
    public void setLikeListName(boolean isLikeList, String name) {
        if (isLikeList) {
            this.listName = name;
        }
    }

    /** Shows the list under the given name when it is the owner's default list. */
    public void setDefaultListName(boolean isDefaultList, String name) {
        if (isDefaultList) {
            this.listName = name;
        }
    }

    public void setLikeTitle(boolean isLikeList, String name) {
        setLikeListName(isLikeList, name);
    }

    public void setDefaultTitle(boolean isDefaultList, String name) {
        setDefaultListName(isDefaultList, name);
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public void setGlobalCollectionId(String globalCollectionId) {
        this.globalId = globalCollectionId;
    }

    public int getListType() {
        return type;
    }

    /** How the page reached the list: its type (1 created, 2 collected, 4 and 5 the other kinds). */
    public int getFromType() {
        return type;
    }

    /** The list's name as the page shows it. */
    public String getDisplayName() {
        return listName;
    }

    /** Whether the list belongs to the user whose page opened it. */
    public boolean isCreator() {
        return listUserId != 0 && listUserId == userId;
    }

    /** Whether the signed-in user owns the list, and so may edit it. */
    public boolean isManager() {
        return listUserId != 0 && listUserId == UserPrefs.getValidUserId();
    }

    public void setType(int type) {
        this.type = type;
    }

    public void addFlag(int flag) {
        this.flags |= 1 << flag;
    }
}
