package com.zaltatro.common.sharev2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.share.entity.ShareSong;

/**
 * The state of one share item: what it shares (content, data, song), whether a share is running
 * and how the last one ended. Only the flags, including enabled, and the song cross a parcel; content and data are
 * objects of this process.
 */
public class ShareParams implements Parcelable {
    public static final Parcelable.Creator<ShareParams> CREATOR = new Parcelable.Creator<ShareParams>() {
        @Override
        public ShareParams createFromParcel(Parcel source) {
            return new ShareParams(source);
        }

        @Override
        public ShareParams[] newArray(int size) {
            return new ShareParams[size];
        }
    };

    public Object content;
    public Object data;
    public ShareSong song;
    public boolean inProgress;
    public boolean shared;
    public boolean success;
    /** Whether the share goes on and is reported; an action clears it when it cannot go on. */
    public boolean enabled = true;

    public static ShareParams create() {
        return new ShareParams();
    }

    private ShareParams() {
    }

    protected ShareParams(Parcel in) {
        inProgress = in.readInt() == 1;
        shared = in.readInt() == 1;
        success = in.readInt() == 1;
        song = in.readParcelable(ShareSong.class.getClassLoader());
        enabled = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(inProgress ? 1 : 0);
        dest.writeInt(shared ? 1 : 0);
        dest.writeInt(success ? 1 : 0);
        dest.writeParcelable(song, flags);
        dest.writeInt(enabled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
