package com.zaltatro.android.musiccircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A music circle notification (a comment, a like, a reply) as the message center hands it to the
 * dynamic page: the codes that find the dynamic and the raw message.
 */
public class DynamicMsgNotifEntity implements Parcelable {

    public String code;
    public String objectId;
    public String tid;
    public String msgUrl;
    public String msgInfo;
    public String hash;
    public String s;
    public String fid;
    public long addTime;
    public long timeForShow;
    public long time;
    public long bid;
    public long uid;
    public int dt;
    public boolean isReplyPush;

    public DynamicMsgNotifEntity() {
    }

    protected DynamicMsgNotifEntity(Parcel in) {
        code = in.readString();
        objectId = in.readString();
        tid = in.readString();
        msgUrl = in.readString();
        msgInfo = in.readString();
        hash = in.readString();
        s = in.readString();
        fid = in.readString();
        addTime = in.readLong();
        timeForShow = in.readLong();
        time = in.readLong();
        bid = in.readLong();
        uid = in.readLong();
        dt = in.readInt();
        isReplyPush = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(objectId);
        dest.writeString(tid);
        dest.writeString(msgUrl);
        dest.writeString(msgInfo);
        dest.writeString(hash);
        dest.writeString(s);
        dest.writeString(fid);
        dest.writeLong(addTime);
        dest.writeLong(timeForShow);
        dest.writeLong(time);
        dest.writeLong(bid);
        dest.writeLong(uid);
        dest.writeInt(dt);
        dest.writeInt(isReplyPush ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DynamicMsgNotifEntity> CREATOR = new Creator<DynamicMsgNotifEntity>() {
        @Override
        public DynamicMsgNotifEntity createFromParcel(Parcel in) {
            return new DynamicMsgNotifEntity(in);
        }

        @Override
        public DynamicMsgNotifEntity[] newArray(int size) {
            return new DynamicMsgNotifEntity[size];
        }
    };
}
