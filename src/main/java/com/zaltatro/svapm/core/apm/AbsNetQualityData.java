package com.zaltatro.svapm.core.apm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * A network quality measurement: its type code and the fields it reports. It travels between
 * processes as a Parcel that starts with the type code.
 */
public abstract class AbsNetQualityData implements Parcelable {
    protected final int type;

    protected AbsNetQualityData(int type) {
        this.type = type;
    }

    protected AbsNetQualityData(Parcel in) {
        this.type = in.readInt();
    }

    public int getDataType() {
        return type;
    }

    public abstract Map<String, Object> toMap();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
    }

    /** Reads the measurement that a Parcel holds; NetQualityData is the only kind there is. */
    public static final Creator<AbsNetQualityData> CREATOR = new Creator<AbsNetQualityData>() {
        @Override
        public AbsNetQualityData createFromParcel(Parcel source) {
            return NetQualityData.CREATOR.createFromParcel(source);
        }

        @Override
        public AbsNetQualityData[] newArray(int size) {
            return new AbsNetQualityData[size];
        }
    };
}
