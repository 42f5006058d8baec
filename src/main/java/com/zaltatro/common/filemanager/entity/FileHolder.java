package com.zaltatro.common.filemanager.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.player.manager.Initiator;

/**
 * One holder of a file: its type (a FileHolderType bit) and its name. A file stays while any holder
 * holds it; holders with the same key (type and name) are the same holder.
 */
public class FileHolder implements Parcelable {
    public static final Creator<FileHolder> CREATOR = new Creator<FileHolder>() {
        @Override
        public FileHolder createFromParcel(Parcel in) {
            FileHolder holder = new FileHolder(in.readInt(), in.readString());
            holder.flags = in.readInt();
            holder.offset = in.readLong();
            holder.sourceType = in.readString();
            holder.initiator = in.readParcelable(Initiator.class.getClassLoader());
            return holder;
        }

        @Override
        public FileHolder[] newArray(int size) {
            return new FileHolder[size];
        }
    };

    private final int holderType;
    private String name;
    private int flags;
    private long offset;
    private String sourceType;
    private Initiator initiator;

    public FileHolder(int holderType, String name) {
        this.holderType = holderType;
        this.name = name;
    }

    public int getHolderType() {
        return holderType;
    }

    public int getType() {
        return holderType;
    }

    public String getName() {
        return name;
    }

    /** The name, as the key the download engine keeps this holder's listeners under. */
    public String getKey() {
        return name;
    }

    public String getSourceId() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The key that tells holders apart: the type and the name. */
    public String getHolderKey() {
        return holderType + "_" + name;
    }

    public int getFlags() {
        return flags;
    }

    public long getOffset() {
        return offset;
    }

    public String getSourceType() {
        return sourceType;
    }

    public Initiator getInitiator() {
        return initiator;
    }

    public void setInitiator(Initiator initiator) {
        this.initiator = initiator;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FileHolder)) {
            return false;
        }
        return getHolderKey().equals(((FileHolder) o).getHolderKey());
    }

    @Override
    public int hashCode() {
        return getHolderKey().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(holderType);
        dest.writeString(name);
        dest.writeInt(this.flags);
        dest.writeLong(offset);
        dest.writeString(sourceType);
        dest.writeParcelable(initiator, flags);
    }
}
