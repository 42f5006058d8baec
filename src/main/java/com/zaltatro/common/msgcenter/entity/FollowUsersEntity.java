package com.zaltatro.common.msgcenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of kg_follow_user: a user (uid) whom the signed-in user (myuid) follows. It crosses to
 * the message service in a parcel. The followed user is set under the names its callers use
 * (uid, userId, singerId), and the follower under myUid and myId.
 */
public class FollowUsersEntity implements Parcelable {
    private long uid;
    private long myUid;

    public FollowUsersEntity() {
    }

    protected FollowUsersEntity(Parcel in) {
        uid = in.readLong();
        myUid = in.readLong();
    }

    public long getUserId() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUserId(long userId) {
        this.uid = userId;
    }

    public void setSingerId(long singerId) {
        this.uid = singerId;
    }

    public void setMyUid(long myUid) {
        this.myUid = myUid;
    }

    public void setMyId(long myId) {
        this.myUid = myId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeLong(myUid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FollowUsersEntity> CREATOR = new Creator<FollowUsersEntity>() {
        @Override
        public FollowUsersEntity createFromParcel(Parcel in) {
            return new FollowUsersEntity(in);
        }

        @Override
        public FollowUsersEntity[] newArray(int size) {
            return new FollowUsersEntity[size];
        }
    };
}
