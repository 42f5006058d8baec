/*
 * Parcelable holder of one raw message: sender uid, message type, text and the time it was added.
 * CREATOR rebuilds it with the protected Parcel constructor, which reads the fields back in the
 * order writeToParcel wrote them.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

public class RawMsgEntity implements Parcelable, INoProguard {

    private long uid;
    private int msgType;
    private String message;
    private long addTime;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** When the message centre took the message in. */
    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    /**
     * Required by the Parcelable contract. newArray returns an array of nulls of the requested
     * size.
     */
    public static final Creator<RawMsgEntity> CREATOR = new Creator<RawMsgEntity>() {
        @Override
        public RawMsgEntity createFromParcel(Parcel source) {
            return new RawMsgEntity(source);
        }

        @Override
        public RawMsgEntity[] newArray(int size) {
            return new RawMsgEntity[size];
        }
    };

    /**
     * The no-argument constructor leaves every field at its default: uid 0, msgType 0, message
     * null and addTime 0.
     */
    public RawMsgEntity() {
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Writes uid, msgType, message, addTime in that order, matching the reads in the Parcel constructor. A
     * new field must go in the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.uid);
        dest.writeInt(this.msgType);
        dest.writeString(this.message);
        dest.writeLong(this.addTime);
    }

    protected RawMsgEntity(Parcel in) {
        this.uid = in.readLong();
        this.msgType = in.readInt();
        this.message = in.readString();
        this.addTime = in.readLong();
    }
}
