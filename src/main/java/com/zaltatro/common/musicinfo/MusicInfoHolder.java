package com.zaltatro.common.musicinfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What plays now, as the playback service hands it to a client: the song's hash, mix id and
 * name, its duration and position, and whether it plays.
 */
public class MusicInfoHolder implements Parcelable {

    public String hash;
    public long mixId;
    public String displayName;
    public long duration;
    public long position;
    public boolean playing;

    public MusicInfoHolder() {
    }

    protected MusicInfoHolder(Parcel in) {
        hash = in.readString();
        mixId = in.readLong();
        displayName = in.readString();
        duration = in.readLong();
        position = in.readLong();
        playing = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeLong(mixId);
        dest.writeString(displayName);
        dest.writeLong(duration);
        dest.writeLong(position);
        dest.writeInt(playing ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MusicInfoHolder> CREATOR = new Creator<MusicInfoHolder>() {
        @Override
        public MusicInfoHolder createFromParcel(Parcel in) {
            return new MusicInfoHolder(in);
        }

        @Override
        public MusicInfoHolder[] newArray(int size) {
            return new MusicInfoHolder[size];
        }
    };
}
