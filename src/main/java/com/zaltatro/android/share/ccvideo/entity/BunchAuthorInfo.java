/*
 * Parcelable author record holding the user id as a long rather than a string, written and read in
 * the order id, nickname, avatar address. Both sides must change together, or every later field is
 * misread.
 */
package com.zaltatro.android.share.ccvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

public class BunchAuthorInfo implements Parcelable, PtcBaseEntity {
    /**
     * 作者用户id
     */
    public long kugouId;
    /**
     * 作者昵称
     */
    public String nickName = "";
    /**
     * 作者头像地址
     */
    public String headImageIcon;
    protected BunchAuthorInfo(Parcel in) {
        kugouId = in.readLong();
        // This read replaces the nickName field initialiser, so an unparcelled instance holds null
        // here if null was written.
        nickName = in.readString();
        headImageIcon = in.readString();
    }

    public BunchAuthorInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(kugouId);
        dest.writeString(nickName);
        dest.writeString(headImageIcon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BunchAuthorInfo> CREATOR = new Creator<BunchAuthorInfo>() {
        @Override
        public BunchAuthorInfo createFromParcel(Parcel in) {
            return new BunchAuthorInfo(in);
        }

        @Override
        public BunchAuthorInfo[] newArray(int size) {
            return new BunchAuthorInfo[size];
        }
    };
}
