package com.zaltatro.framework.musicfees;

import android.os.Parcel;
import android.os.Parcelable;

/** One pair of the parameters that a VIP page jump passes through to the page. */
public class ParamKeyValue implements Parcelable {
    private final String key;
    private final String value;

    public ParamKeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    public static final Creator<ParamKeyValue> CREATOR = new Creator<ParamKeyValue>() {
        @Override
        public ParamKeyValue createFromParcel(Parcel source) {
            return new ParamKeyValue(source.readString(), source.readString());
        }

        @Override
        public ParamKeyValue[] newArray(int size) {
            return new ParamKeyValue[size];
        }
    };
}
