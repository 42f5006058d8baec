/*
 * Event object for a kick. It carries the tip text plus sender nickname, rich level, new room id,
 * a pass flag and a time string. The public constructor sets only the tip text, and the other
 * public fields are assigned directly. It can cross a Parcel, where writeToParcel and the Parcel
 * constructor share one field order.
 */
package com.zaltatro.fanxing.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.base.entity.BaseEvent;

/**
 * 被踢消息类
 */
public class KickPersonEvent implements Parcelable, BaseEvent {

    public String mKickedTips;
    public String fromnickname;
    public int fromrichlevel;
    public int newRoomId;
    public boolean ispass;
    public String time;

    /**
     * Only the tips are set. fromnickname and time stay null, the ints stay 0 and ispass stays
     * false until assigned.
     */
    public KickPersonEvent(String kickedString) {
        this.mKickedTips = kickedString;
    }

    public String getKickedTips() {
        return mKickedTips;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout. The Parcel constructor reads in exactly the same order,
        // and ispass travels as one byte (1 for true, 0 for false).
        dest.writeString(this.mKickedTips);
        dest.writeString(this.fromnickname);
        dest.writeInt(this.fromrichlevel);
        dest.writeInt(this.newRoomId);
        dest.writeByte(this.ispass ? (byte) 1 : (byte) 0);
        dest.writeString(this.time);
    }

    protected KickPersonEvent(Parcel in) {
        this.mKickedTips = in.readString();
        this.fromnickname = in.readString();
        this.fromrichlevel = in.readInt();
        this.newRoomId = in.readInt();
        // Any nonzero byte reads back as true.
        this.ispass = in.readByte() != 0;
        this.time = in.readString();
    }

    public static final Creator<KickPersonEvent> CREATOR = new Creator<KickPersonEvent>() {
        @Override
        public KickPersonEvent createFromParcel(Parcel source) {
            return new KickPersonEvent(source);
        }

        @Override
        public KickPersonEvent[] newArray(int size) {
            return new KickPersonEvent[size];
        }
    };
}
