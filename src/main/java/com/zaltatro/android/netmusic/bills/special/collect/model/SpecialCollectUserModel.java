/*
 * Holds one user who collected a playlist (id, nickname, avatar URL, collect time) plus list-state
 * fields for selection, position, extra user info and a remark. Only four fields cross a parcel:
 * the Parcel constructor reads them in exactly the order writeToParcel writes them (userId,
 * nickname, collectTime, avatarUrl). An unparcelled copy therefore has checked false, index -1,
 * and userInfo and remark null.
 */
package com.zaltatro.android.netmusic.bills.special.collect.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SpecialCollectUserModel implements Parcelable {

    private long userId;
    private String nickname;
    private String avatarUrl;
    private long collectTime;//收藏时间
    private boolean checked;
    /**
     * Stays -1 until setIndex assigns a position.
     */
    private int index = -1;
    private UserInfo2 userInfo;
    private String remark;

    public SpecialCollectUserModel() {

    }

    /**
     * Reached only through CREATOR. The read order must match writeToParcel field for field, or
     * longs and strings would be read from the wrong slots.
     */
    private SpecialCollectUserModel(Parcel parcel) {
        setUserId(parcel.readLong());
        setNickname(parcel.readString());
        setCollectTime(parcel.readLong());
        setAvatarUrl(parcel.readString());
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Returns this, so setNickname, setCollectTime and setAvatarUrl can be chained; setUserId
     * returns void and cannot lead a chain.
     */
    public SpecialCollectUserModel setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public SpecialCollectUserModel setCollectTime(long collectTime) {
        this.collectTime = collectTime;
        return this;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public SpecialCollectUserModel setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }


    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the four values in the same order the Parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(getUserId());
        parcel.writeString(getNickname());
        parcel.writeLong(getCollectTime());
        parcel.writeString(getAvatarUrl());
    }

    public static final Parcelable.Creator<SpecialCollectUserModel> CREATOR =
            new Parcelable.Creator<SpecialCollectUserModel>() {
                @Override
                public SpecialCollectUserModel createFromParcel(Parcel in) {
                    return new SpecialCollectUserModel(in);
                }

                @Override
                public SpecialCollectUserModel[] newArray(int size) {
                    return new SpecialCollectUserModel[size];
                }
            };

    /**
     * Extra user details read straight from its public fields; getNickname returns the same
     * nickname field.
     */
    public static class UserInfo2 {
        public int level;
        public String nickname;

        public String getNickname() {
            return nickname;
        }
    }

    public UserInfo2 getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo2 userInfo) {
        this.userInfo = userInfo;
    }
}
