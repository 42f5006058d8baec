package com.zaltatro.common.msgcenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a tag's messages with how the fetch went: STATUS_NORMAL, or why it failed
 * (errCode). It crosses from the message service to the app, so it is Parcelable.
 */
public class MsgListEntity implements Parcelable {
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_EMPTY = 1;
    public static final int STATUS_NO_NETWORK = 2;
    public static final int STATUS_REQUEST_FAILED = 3;
    /** The server wants the request signed again. */
    public static final int CODE_NEED_SIGN = 4;

    public List<MsgEntity> msgList;
    public int errCode;
    /** Whether the server has no older messages. */
    public boolean noMore;

    public MsgListEntity(List<MsgEntity> msgList, int errCode) {
        this.msgList = msgList;
        this.errCode = errCode;
    }

    protected MsgListEntity(Parcel in) {
        msgList = in.createTypedArrayList(MsgEntity.CREATOR);
        errCode = in.readInt();
        noMore = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(msgList == null ? null : new ArrayList<MsgEntity>(msgList));
        dest.writeInt(errCode);
        dest.writeInt(noMore ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgListEntity> CREATOR = new Creator<MsgListEntity>() {
        @Override
        public MsgListEntity createFromParcel(Parcel in) {
            return new MsgListEntity(in);
        }

        @Override
        public MsgListEntity[] newArray(int size) {
            return new MsgListEntity[size];
        }
    };

    public boolean isSuccess() {
        return errCode == STATUS_NORMAL;
    }

    /** No more pages: the server said so, or this page came back empty. */
    public boolean isEnd() {
        return noMore || msgList == null || msgList.isEmpty();
    }

    public boolean isLastPage() {
        return isEnd();
    }

    /** Whether there are no more pages; with emptyMeansEnd, an empty page counts as the end too. */
    public boolean hasNoMore(boolean emptyMeansEnd) {
        return noMore || (emptyMeansEnd && (msgList == null || msgList.isEmpty()));
    }
}
