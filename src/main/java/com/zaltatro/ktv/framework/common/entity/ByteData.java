package com.zaltatro.ktv.framework.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A block of bytes that travels over binder both ways (IKtvService.setSlotByteData): the service
 * may change data in place, and the caller gets it back as it is after the call. Null data stays
 * null.
 */
public class ByteData implements Parcelable {
    public byte[] data;

    protected ByteData(Parcel in) {
        data = in.createByteArray();
    }

    public void readFromParcel(Parcel in) {
        data = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ByteData> CREATOR = new Parcelable.Creator<ByteData>() {
        public ByteData createFromParcel(Parcel source) {
            return new ByteData(source);
        }

        public ByteData[] newArray(int size) {
            return new ByteData[size];
        }
    };
}
