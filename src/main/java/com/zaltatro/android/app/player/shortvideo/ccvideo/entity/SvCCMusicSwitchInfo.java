/*
 * Carries a switch list and an on/off flag between Android components by way of Parcel. The outer
 * writeToParcel writes the typed list first and then one byte for open, and the Parcel constructor
 * reads them back in that same order. That order has to stay matched on both sides. Each
 * SwitchInfo entry is flattened through its own CREATOR.
 */
package com.zaltatro.android.app.player.shortvideo.ccvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.List;

public class SvCCMusicSwitchInfo implements Parcelable, PtcBaseEntity {
    public List<SwitchInfo> list;
    public boolean open;

    protected SvCCMusicSwitchInfo(Parcel in) {
        list = in.createTypedArrayList(SwitchInfo.CREATOR);
        // Any nonzero byte reads back as true. writeToParcel only ever writes 1 or 0.
        open = in.readByte() != 0;
    }

    public static final Creator<SvCCMusicSwitchInfo> CREATOR = new Creator<SvCCMusicSwitchInfo>() {
        @Override
        public SvCCMusicSwitchInfo createFromParcel(Parcel in) {
            return new SvCCMusicSwitchInfo(in);
        }

        @Override
        public SvCCMusicSwitchInfo[] newArray(int size) {
            return new SvCCMusicSwitchInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
        dest.writeByte((byte) (open ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * One entry of the list. Only lvid and views go into the Parcel.
     */
    public static class SwitchInfo implements Parcelable, PtcBaseEntity {
        public String lvid;
        public int views;

        /**
         * toast is not written to the Parcel. An entry rebuilt from a Parcel therefore keeps this
         * empty default.
         */
        public String toast = "";

        protected SwitchInfo(Parcel in) {
            lvid = in.readString();
            views = in.readInt();
        }

        public static final Creator<SwitchInfo> CREATOR = new Creator<SwitchInfo>() {
            @Override
            public SwitchInfo createFromParcel(Parcel in) {
                return new SwitchInfo(in);
            }

            @Override
            public SwitchInfo[] newArray(int size) {
                return new SwitchInfo[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(lvid);
            dest.writeInt(views);
        }

        @Override
        public int describeContents() {
            return 0;
        }

    }
}
