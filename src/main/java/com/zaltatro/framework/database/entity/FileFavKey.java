package com.zaltatro.framework.database.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The key by which a song's favourite state is kept: its mix id and its hash (compared ignoring
 * case). Two keys are equal when both parts are.
 */
public class FileFavKey implements Parcelable {
    public static final Creator<FileFavKey> CREATOR = new Creator<FileFavKey>() {
        @Override
        public FileFavKey createFromParcel(Parcel parcel) {
            return new FileFavKey(parcel);
        }

        @Override
        public FileFavKey[] newArray(int size) {
            return new FileFavKey[size];
        }
    };

    private long mixId;
    private String hash;

    public FileFavKey() {
    }

    public FileFavKey(long mixId, String hash) {
        this.mixId = mixId;
        this.hash = hash;
    }

    public FileFavKey(Parcel parcel) {
        this.mixId = parcel.readLong();
        this.hash = parcel.readString();
    }

    public static FileFavKey create(String hash, long mixId) {
        return new FileFavKey(mixId, hash);
    }

    public long getMixId() {
        return mixId;
    }

    public void setMixId(long mixId) {
        this.mixId = mixId;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FileFavKey)) {
            return false;
        }
        FileFavKey other = (FileFavKey) o;
        return mixId == other.mixId && (hash == null ? other.hash == null : hash.equalsIgnoreCase(other.hash));
    }

    @Override
    public int hashCode() {
        return 31 * (int) (mixId ^ (mixId >>> 32)) + (hash == null ? 0 : hash.toLowerCase().hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mixId);
        dest.writeString(hash);
    }
}
