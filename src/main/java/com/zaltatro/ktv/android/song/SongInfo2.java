/*
 * Parcelable holder for a song's path, name, local flag and start and end times, rebuilt from a
 * Parcel through CREATOR and the Parcel constructor.
 */
package com.zaltatro.ktv.android.song;

import android.os.Parcel;
import android.os.Parcelable;

public class SongInfo2 implements Parcelable {
    public static final Parcelable.Creator<SongInfo2> CREATOR = new Parcelable.Creator<SongInfo2>() {

        @Override
        public SongInfo2 createFromParcel(final Parcel source) {
            return new SongInfo2(source);
        }

        @Override
        public SongInfo2[] newArray(final int size) {
            return new SongInfo2[size];
        }
    };

    public String path;
    public String name;
    /** local or remote. */
    public boolean local;
    public int startTime;
    public int endTime;

    /**
     * All fields are written, so the object survives going through a Parcel.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Write order must match the read order in the Parcel constructor, since Parcel values are
        // read back by position.
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        dest.writeString(path);
        dest.writeString(name);
        // The boolean goes out as a byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (local ? 1 : 0));
    }

    public SongInfo2() {
    }

    protected SongInfo2(final Parcel in) {
        startTime = in.readInt();
        endTime = in.readInt();
        path = in.readString();
        name = in.readString();
        local = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the Parcel.
        return 0;
    }
}
