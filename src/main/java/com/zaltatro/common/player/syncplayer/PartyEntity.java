/*
 * Carries a snapshot of state, ratio, position, a frames array and a flags array across a Parcel.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them, so adding or
 * moving a field needs the same change in both.
 */
package com.zaltatro.common.player.syncplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class PartyEntity implements Parcelable {

    public static final Creator<PartyEntity> CREATOR = new Creator<PartyEntity>() {
        @Override
        public PartyEntity createFromParcel(Parcel in) {
            return new PartyEntity(in);
        }

        @Override
        public PartyEntity[] newArray(int size) {
            return new PartyEntity[size];
        }
    };

    int state;
    float ratio;
    long position;
    long[] frames;
    int[] flags;


    /**
     * This is the only constructor, and CREATOR uses it. An array comes back null if null was
     * written.
     */
    protected PartyEntity(Parcel in) {
        this.state = in.readInt();
        this.ratio = in.readFloat();
        this.position = in.readLong();
        this.frames = in.createLongArray();
        this.flags = in.createIntArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.state);
        dest.writeFloat(this.ratio);
        dest.writeLong(this.position);
        dest.writeLongArray(this.frames);
        dest.writeIntArray(this.flags);
    }
}
