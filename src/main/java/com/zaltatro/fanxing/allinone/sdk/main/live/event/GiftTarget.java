/*
 * Describes the user a gift is aimed at, with display data, routing flags and a source code, and
 * passes it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * handle the same eight fields in the same order, so a change to one must be mirrored in the other
 * or later reads shift. Equality and hashing use userId alone, so targets that differ only in
 * name, flags or source count as equal in sets and maps.
 */
package com.zaltatro.fanxing.allinone.sdk.main.live.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 该类用于用于传递一个「礼物发送目标」
 */
public class GiftTarget implements Parcelable {
    /**
     * 未知来源
     */
    public static final int SOURCE_UNKNOWN = 0;
    /**
     * 通用直播间
     */
    public static final int SOURCE_LIVE_ROOM = 1;
    /**
     * show界面
     */
    public static final int SOURCE_SHOW = 2;
    /**
     * pk直播间
     */
    public static final int SOURCE_PK = 3;
    /**
     * 其他
     */
    public static final int SOURCE_OTHER = 4;

    /**
     * 对方用户id
     */
    public long userId;
    /**
     * 对方酷狗id
     */
    public long kugouId;
    /**
     * 对方用户昵称
     */
    public String userName = "";
    /**
     * 对方用户头像
     */
    public String logoUrl = "";

    /**
     * 是否显示pk tab， true的时候显示
     */
    public boolean isShowPkTab = false;

    /**
     * 赠送给其他人
     */
    public boolean isSendToOthers = false;

    /**
     * 是否是pk赠送给其他人
     */
    public boolean isSendToPkOthers = false;


    /**
     * Holds one of the SOURCE_* codes; the default 0 equals SOURCE_UNKNOWN.
     */
    public int fromSource = 0;

    /**
     * Flags and fromSource keep their defaults; a null userName or logoUrl overrides the
     * empty-string defaults.
     */
    public GiftTarget(long userId, long kugouId, String userName, String logoUrl) {
        this.userId = userId;
        this.kugouId = kugouId;
        this.userName = userName;
        this.logoUrl = logoUrl;
    }

    /**
     * Reads in writeToParcel's exact order; any nonzero byte becomes true.
     */
    protected GiftTarget(Parcel in) {
        userId = in.readLong();
        kugouId = in.readLong();
        userName = in.readString();
        logoUrl = in.readString();
        isShowPkTab = in.readByte() != 0;
        isSendToOthers = in.readByte() != 0;
        isSendToPkOthers = in.readByte() != 0;
        fromSource = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeLong(kugouId);
        dest.writeString(userName);
        dest.writeString(logoUrl);
        dest.writeByte((byte) (isShowPkTab ? 1 : 0));
        dest.writeByte((byte) (isSendToOthers ? 1 : 0));
        dest.writeByte((byte) (isSendToPkOthers ? 1 : 0));
        dest.writeInt(fromSource);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GiftTarget> CREATOR = new Creator<GiftTarget>() {
        @Override
        public GiftTarget createFromParcel(Parcel in) {
            return new GiftTarget(in);
        }

        @Override
        public GiftTarget[] newArray(int size) {
            return new GiftTarget[size];
        }
    };

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /***
     *
     * 判断请求是否来自%pk
     */
    public boolean isFromPkSource(){
        // SOURCE_OTHER counts as PK too: codes 3 and 4 give true, and 0 to 2 give false.
        return fromSource == SOURCE_PK || fromSource == SOURCE_OTHER;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also rejects null.
        if (!(o instanceof GiftTarget)) {
            return false;
        }
        return ((GiftTarget) o).userId == this.userId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit userId into 32 bits by XORing its high half into the low half, matching
        // equals; userId 5 hashes to 5.
        return (int) (userId ^ (userId >>> 32));
    }

    @Override
    public String toString() {
        return "GiftTarget{" +
                "userId=" + userId +
                ", kugouId=" + kugouId +
                ", userName='" + userName + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", isShowPkTab=" + isShowPkTab +
                ", isSendToOthers=" + isSendToOthers +
                ", isSendToPkOthers=" + isSendToPkOthers +
                ", fromSource=" + fromSource +
                '}';
    }
}
