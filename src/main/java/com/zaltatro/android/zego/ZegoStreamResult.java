package com.zaltatro.android.zego;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The outcome of a stream request, passed from the stream service to its state listener across
 * processes. Its values travel as one Bundle, {@link #data}.
 */
public class ZegoStreamResult implements Parcelable {

    public Bundle data;

    public ZegoStreamResult() {
        data = new Bundle();
    }

    protected ZegoStreamResult(Parcel in) {
        data = in.readBundle(ZegoStreamResult.class.getClassLoader());
        if (data == null) {
            data = new Bundle();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ZegoStreamResult> CREATOR = new Creator<ZegoStreamResult>() {
        @Override
        public ZegoStreamResult createFromParcel(Parcel in) {
            return new ZegoStreamResult(in);
        }

        @Override
        public ZegoStreamResult[] newArray(int size) {
            return new ZegoStreamResult[size];
        }
    };
}
