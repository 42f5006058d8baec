package com.zaltatro.common.musicfees.mediastore.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The part of a paid song that may be heard without buying it (the listen part): its start and
 * end in milliseconds of the track. The player keeps playback inside it and the screens mark it on
 * the seek bar. It crosses to the playback service's process, so it is Parcelable.
 */
public class HashOffset implements Parcelable {
    public long start;
    public long end;

    public HashOffset() {
    }

    public HashOffset(long start, long end) {
        this.start = start;
        this.end = end;
    }

    protected HashOffset(Parcel in) {
        start = in.readLong();
        end = in.readLong();
    }

    /** Where the listen part starts; play time is counted from here. */
    public long getOffset() {
        return start;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public long getStartMs() {
        return start;
    }

    public long getEndMs() {
        return end;
    }

    public long getStartOffset() {
        return start;
    }

    public long getEndOffset() {
        return end;
    }

    /** The free-listen length to show, in whole seconds, from the service's listen offset in milliseconds; 0 for none. */
    public static int getFreeDuration(int offsetMs) {
        return offsetMs > 0 ? offsetMs / 1000 : 0;
    }

    /** As getFreeDuration(int), from the listen part's offset (as the service's getCurHashOffset gives it); 0 for none. */
    public static int getFreeDuration(HashOffset offset) {
        return offset == null ? 0 : getFreeDuration((int) offset.getOffset());
    }

    /** A listen part that holds something to play: it ends after it starts. */
    public static boolean isValid(HashOffset offset) {
        return offset != null && offset.start >= 0 && offset.end > offset.start;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(start);
        dest.writeLong(end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HashOffset> CREATOR = new Creator<HashOffset>() {
        @Override
        public HashOffset createFromParcel(Parcel in) {
            return new HashOffset(in);
        }

        @Override
        public HashOffset[] newArray(int size) {
            return new HashOffset[size];
        }
    };

    @Override
    public String toString() {
        return "HashOffset{start=" + start + ", end=" + end + "}";
    }
}
