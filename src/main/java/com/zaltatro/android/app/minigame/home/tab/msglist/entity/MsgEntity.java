/*
 * Mutable bean for one entry of a message list: ids of the target and sending users, timestamp,
 * state codes, the receiver's name, sex and avatar, and the message text. It can cross Android
 * component boundaries as a Parcelable and can also go through Java serialization. The Parcel
 * constructor and writeToParcel must handle the fields in the same order and with the same types.
 * CREATOR rebuilds instances through that protected constructor.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

import java.io.Serializable;

/**
 * 游戏中心消息列表
 */
public class MsgEntity implements Parcelable, INoProguard, Serializable {
    /**
     * Android's Parcelable machinery looks up this public static field named CREATOR to rebuild
     * instances, so it must keep that name and modifiers.
     */
    public static final Creator<MsgEntity> CREATOR = new Creator<MsgEntity>() {
        @Override
        public MsgEntity createFromParcel(Parcel source) {
            return new MsgEntity(source);
        }

        @Override
        public MsgEntity[] newArray(int size) {
            // Returns an array of nulls; the caller fills it with instances created by
            // createFromParcel.
            return new MsgEntity[size];
        }
    };

    private String msgId; //消息id
    private long tUid; //消息目标用户uid
    private long mUid; //消息发出者uid
    private long addTime; //时间戳
    private int showState; //消息显示类型
    private int type; //消息类型
    private int sendState; //消息发送状态
    private int tSex; //消息接收方性别
    private String tUserName; //消息接收方昵称
    private String tAvatarUrl; //消息接收方头像链接
    private String message; //消息文本

    /**
     * New instances made with the no-arg constructor start at 1. The Parcel constructor overwrites
     * this with whatever value was written.
     */
    private int tFollowed = 1; //关注状态
    private int unreadNum = 0; //未读消息数
    private boolean isMsgDelete = false; //消息是否已删除
    private boolean isDisturb = false; //消息免打扰

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public int gettSex() {
        return tSex;
    }

    public void settSex(int tSex) {
        this.tSex = tSex;
    }

    public String gettUserName() {
        return tUserName;
    }

    public void settUserName(String tUserName) {
        this.tUserName = tUserName;
    }

    public String gettAvatarUrl() {
        return tAvatarUrl;
    }

    public void settAvatarUrl(String tAvatarUrl) {
        this.tAvatarUrl = tAvatarUrl;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long gettUid() {
        return tUid;
    }

    public void settUid(long tUid) {
        this.tUid = tUid;
    }

    public long getmUid() {
        return mUid;
    }

    public void setmUid(long mUid) {
        this.mUid = mUid;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public int getShowState() {
        return showState;
    }

    public void setShowState(int showState) {
        this.showState = showState;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isDisturb() {
        return isDisturb;
    }

    public void setDisturb(boolean disturb) {
        isDisturb = disturb;
    }

    public int gettFollowed() {
        return tFollowed;
    }

    public void settFollowed(int tFollowed) {
        this.tFollowed = tFollowed;
    }

    public boolean isMsgDelete() {
        return isMsgDelete;
    }

    public void setMsgDelete(boolean msgDelete) {
        isMsgDelete = msgDelete;
    }

    /**
     * Leaves the strings null and the numbers 0, except tFollowed, which starts at 1.
     */
    public MsgEntity(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them, because a Parcel carries no
     * field names. Adding a field means adding it at the same position in both methods. Otherwise
     * the later values shift: for example, an extra readInt placed before tSex would receive
     * sendState's slot.
     */
    protected MsgEntity(Parcel in) {
        msgId = in.readString();
        tUid = in.readLong();
        mUid = in.readLong();
        addTime = in.readLong();
        showState = in.readInt();
        type = in.readInt();
        sendState = in.readInt();
        tSex = in.readInt();
        tUserName = in.readString();
        tAvatarUrl = in.readString();
        message = in.readString();
        tFollowed = in.readInt();
        unreadNum = in.readInt();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        isMsgDelete = in.readByte() != 0;
        isDisturb = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null, and readString returns it as null, so unset strings
        // survive the round trip.
        dest.writeString(msgId);
        dest.writeLong(tUid);
        dest.writeLong(mUid);
        dest.writeLong(addTime);
        dest.writeInt(showState);
        dest.writeInt(type);
        dest.writeInt(sendState);
        dest.writeInt(tSex);
        dest.writeString(tUserName);
        dest.writeString(tAvatarUrl);
        dest.writeString(message);
        dest.writeInt(tFollowed);
        dest.writeInt(unreadNum);
        dest.writeByte(isMsgDelete ? (byte) 1 : (byte) 0);
        dest.writeByte(isDisturb ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public String toString() {
        // Quotes the string fields, so a null prints as 'null'. The output includes the message
        // text and the receiver's name, so it carries user content wherever it is logged.
        return "MsgEntity{" +
                "msgId='" + msgId + '\'' +
                ", tUid=" + tUid +
                ", mUid=" + mUid +
                ", addTime=" + addTime +
                ", showState=" + showState +
                ", type=" + type +
                ", sendState=" + sendState +
                ", tSex=" + tSex +
                ", tUserName='" + tUserName + '\'' +
                ", tAvatarUrl='" + tAvatarUrl + '\'' +
                ", message='" + message + '\'' +
                ", tFollowed=" + tFollowed +
                ", unreadNum=" + unreadNum +
                ", isMsgDelete=" + isMsgDelete +
                ", isDisturb=" + isDisturb +
                '}';
    }
}
