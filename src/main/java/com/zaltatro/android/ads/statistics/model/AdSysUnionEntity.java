/*
 * Describes one union-reporting event (behavior, position, ad id, slot id and request id) by
 * reusing the fields of SplashExtraData: type holds the id, url the slot id, title the origin and
 * desc the request id, as toString shows. It is Parcelable and writes the parent's fields before
 * its own two.
 */
package com.zaltatro.android.ads.statistics.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.splash.parcel.SplashExtraData;

public class AdSysUnionEntity extends SplashExtraData {
    public String behavior = "expose";//行为类型，默认 expose 曝光
    public String position = "pos_default";//位置，默认 pos_default

    public AdSysUnionEntity() {
    }

    public AdSysUnionEntity(int id, String behavior, String position) {
        this.type = id;
        this.behavior = behavior;
        this.position = position;
    }

    public AdSysUnionEntity(int id, String behavior, String position, String slotId, boolean isFromTme) {
        this.type = id;
        this.behavior = behavior;
        this.position = position;
        this.url = slotId;
        // Only a true flag sets title to "tme"; false leaves whatever title the parent starts
        // with.
        if (isFromTme) {
            title = "tme";
        }
    }

    public AdSysUnionEntity(int id, String behavior, String position, String slotId) {
        // Delegates with isFromTme false, so title is not set here.
        this(id, behavior, position, slotId, false);
    }

    protected AdSysUnionEntity(Parcel in) {
        // The parent reads its fields first, matching writeToParcel, which writes the parent's
        // fields first; behavior and position must keep this order on both sides.
        super(in);
        behavior = in.readString();
        position = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(behavior);
        dest.writeString(position);
    }

    public static final Parcelable.Creator<AdSysUnionEntity> CREATOR = new Parcelable.Creator<AdSysUnionEntity>() {
        @Override
        public AdSysUnionEntity createFromParcel(Parcel parcel) {
            return new AdSysUnionEntity(parcel);
        }

        @Override
        public AdSysUnionEntity[] newArray(int i) {
            return new AdSysUnionEntity[i];
        }
    };

    /**
     * Returns this so that the request id can be chained onto a constructor call.
     */
    public AdSysUnionEntity setRequestId(String requestId) {
        this.desc = requestId;
        return this;
    }


    @Override
    public String toString() {
        return "AdSysUnionEntity{" +
                "behavior='" + behavior + '\'' +
                ", pos='" + position + '\'' +
                ", id=" + type +
                ", on=" + state +
                ", ts=" + time +
                ", requestId='" + desc + '\'' +
                ", slotId='" + url + '\'' +
                ", origin='" + title + '\'' +
                '}';
    }
}
