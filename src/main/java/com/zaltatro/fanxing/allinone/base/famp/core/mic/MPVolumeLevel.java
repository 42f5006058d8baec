/*
 * Holds one string and one float so they can travel between processes in a Parcel, with Java
 * serialization also possible; OnApi reads a list of these from a message bundle and turns each
 * into a JSON item.
 */
package com.zaltatro.fanxing.allinone.base.famp.core.mic;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.allinone.base.famp.core.NoProguard;

import java.io.Serializable;

public class MPVolumeLevel implements Parcelable, NoProguard, Serializable {
    /**
     * Rebuilds each instance through the protected Parcel constructor, which calls readFromParcel.
     */
    public static final Parcelable.Creator<MPVolumeLevel> CREATOR = new Parcelable.Creator<MPVolumeLevel>() {
        @Override // android.os.Parcelable.Creator
        public MPVolumeLevel createFromParcel(Parcel parcel) {
            return new MPVolumeLevel(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public MPVolumeLevel[] newArray(int i) {
            return new MPVolumeLevel[i];
        }
    };
    public String u;
    public float v;

    public MPVolumeLevel(String str, float f) {
        this.u = str;
        this.v = f;
    }

    protected MPVolumeLevel(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Reads the string and then the float, the same order writeToParcel writes them; changing one
     * order without the other corrupts both fields.
     */
    public void readFromParcel(Parcel parcel) {
        this.u = parcel.readString();
        this.v = parcel.readFloat();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.u);
        parcel.writeFloat(this.v);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }
}
