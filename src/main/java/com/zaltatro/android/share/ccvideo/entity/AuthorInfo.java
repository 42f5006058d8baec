/*
 * Carries a video author's avatar address, user id and nickname, all as strings, across Android
 * Parcels. The Parcel constructor reads the fields in the exact order writeToParcel writes them,
 * because Parcel values are positional, so adding a field means changing both methods in step.
 */
package com.zaltatro.android.share.ccvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

public class AuthorInfo implements Parcelable, PtcBaseEntity {
    /**
     * 作者头像地址
     */
    public String headImageIcon;
    /**
     * 作者用户id
     */
    public String kugouId;
    /**
     * 作者昵称
     */
    public String nickName;

    /**
     * Leaves all three fields null until the caller assigns them.
     */
    public AuthorInfo() {
    }

    protected AuthorInfo(Parcel in) {
        headImageIcon = in.readString();
        kugouId = in.readString();
        nickName = in.readString();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(headImageIcon);
        dest.writeString(kugouId);
        dest.writeString(nickName);
    }

    @Override public int describeContents() {
        return 0;
    }

    public static final Creator<AuthorInfo> CREATOR = new Creator<AuthorInfo>() {
        @Override public AuthorInfo createFromParcel(Parcel in) {
            return new AuthorInfo(in);
        }

        @Override public AuthorInfo[] newArray(int size) {
            return new AuthorInfo[size];
        }
    };
}
