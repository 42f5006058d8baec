/*
 * Plain data holder for a new-song ordering entry that can travel inside Android Parcels, for
 * example in Intents or Bundles. A Parcel is read back sequentially, so writeToParcel and the
 * Parcel constructor must handle the fields in exactly the same order and with the same types.
 * CREATOR is the hook Android uses to rebuild instances from a Parcel.
 */
package com.zaltatro.android.netmusic.discovery;

import android.os.Parcel;
import android.os.Parcelable;

public class DiscoveryNewSongOrderEntity implements Parcelable
{
    public int sortType;
    public String title;
    public String subtitle;
    public long updateTime;
    public int pageNum;
    public int count;
    public String imgUrl;
    public int order;
    public String name;
    public String desc;
    public String url;
    public boolean isNew;
    public int status;
    public String extra;
    public String tag;

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sortType);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.pageNum);
        dest.writeInt(this.count);
        dest.writeString(this.imgUrl);
        dest.writeInt(this.order);
        dest.writeString(this.name);
        dest.writeString(this.desc);
        dest.writeString(this.url);
        // The boolean is written as a single byte, 1 or 0, and is read back as true for any
        // non-zero byte.
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        dest.writeInt(this.status);
        // tag is written before extra, the reverse of their declaration order. The constructor
        // reads them in that same order, so both sides must change together.
        dest.writeString(this.tag);
        dest.writeString(this.extra);
    }

    public DiscoveryNewSongOrderEntity() {
        super();
    }

    protected DiscoveryNewSongOrderEntity(Parcel in) {
        super();
        this.sortType = in.readInt();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.updateTime = in.readLong();
        this.pageNum = in.readInt();
        this.count = in.readInt();
        this.imgUrl = in.readString();
        this.order = in.readInt();
        this.name = in.readString();
        this.desc = in.readString();
        this.url = in.readString();
        this.isNew = in.readByte() != 0;
        this.status = in.readInt();
        this.tag = in.readString();
        this.extra = in.readString();
    }

    public static final Creator<DiscoveryNewSongOrderEntity> CREATOR = new Creator<DiscoveryNewSongOrderEntity>() {
        @Override
        public DiscoveryNewSongOrderEntity createFromParcel(Parcel source) {
            return new DiscoveryNewSongOrderEntity(source);
        }

        @Override
        public DiscoveryNewSongOrderEntity[] newArray(int size) {
            // Returns an array of the requested size with every slot null, as Parcelable.Creator
            // expects.
            return new DiscoveryNewSongOrderEntity[size];
        }
    };
}
