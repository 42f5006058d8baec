/*
 * Carries a user's id, nickname and logo, either across a Parcel as three strings in a fixed order
 * or through Java serialization.
 */
package com.zaltatro.fanxing.allinone.base.famp.sdk.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 用户信息
 */
public class MPUserInfo implements Parcelable, Serializable {

    public String userId;
    public String nickName;
    public String userLogo;

    public MPUserInfo() {}

    protected MPUserInfo(Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * Reads userId, nickName and userLogo in the same order writeToParcel writes them. Null
     * strings survive the round trip.
     */
    public void readFromParcel(Parcel in) {
        this.userId = in.readString();
        this.nickName = in.readString();
        this.userLogo = in.readString();
    }

    @Override public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.nickName);
        dest.writeString(this.userLogo);
    }

    @Override
    public String toString() {
        // The user id is printed under the label id, not userId.
        return "MPUserInfo{" +
                "id='" + userId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", userLogo='" + userLogo + '\'' +
                '}';
    }

    public static final Creator<MPUserInfo> CREATOR = new Creator<MPUserInfo>() {
        @Override
        public MPUserInfo createFromParcel(Parcel source) {
            return new MPUserInfo(source);
        }

        @Override
        public MPUserInfo[] newArray(int size) {
            return new MPUserInfo[size];
        }
    };
}
