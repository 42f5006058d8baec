/*
 * Carries a state code and a changed flag through an Android Parcel. writeToParcel writes the int
 * and then one byte, and the Parcel constructor reads them back in that same order. Any change to
 * one side must be mirrored in the other, or fields will be read from the wrong positions.
 */
package com.zaltatro.common.filemanager.downloadengine.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AppStateChange implements Parcelable {
    private int stateCode = 0;
    private boolean changed = false;

    public AppStateChange() {
    }

    public void setStateCode(int code) {
        this.stateCode = code;
    }

    public void setChanged(boolean hasChanged) {
        this.changed = hasChanged;
    }

    protected AppStateChange(Parcel in) {
        this.stateCode = in.readInt();
        // Only a byte equal to 1 reads as true; writeToParcel only ever writes 1 or 0.
        this.changed = in.readByte() == 1;
    }

    /**
     * Android rebuilds instances from a Parcel through this static CREATOR field, which delegates
     * to the Parcel constructor.
     */
    public static final Creator<AppStateChange> CREATOR = new Creator<AppStateChange>() {
        public AppStateChange createFromParcel(Parcel parcel) {
            return new AppStateChange(parcel);
        }

        public AppStateChange[] newArray(int i) {
            return new AppStateChange[i];
        }
    };

    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.stateCode);
        parcel.writeByte(this.changed ? (byte)1 : (byte)0);
    }
}
