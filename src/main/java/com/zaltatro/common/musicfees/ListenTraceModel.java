/*
 * Carries a trace key and its linked SpecialRadioEntity through a Parcel, and CREATOR rebuilds the
 * object through the protected Parcel constructor.
 */
package com.zaltatro.common.musicfees;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.specialradio.entity.SpecialRadioEntity;

/**
 * 收听追踪信息，可通过Parcel传递
 */

public class ListenTraceModel implements Parcelable {

    /**
     * 追踪key
     */
    private String traceKey;
    /**
     * 关联的电台
     */
    private SpecialRadioEntity specialRadio;

    public ListenTraceModel() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, string first and then
     * parcelable; changing one order without the other corrupts the rebuilt object.
     */
    protected ListenTraceModel(Parcel in) {
        traceKey = in.readString();
        // The entity's own class loader is passed so that its class can be found when
        // unparcelling.
        specialRadio = in.readParcelable(SpecialRadioEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(traceKey);
        dest.writeParcelable(specialRadio, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ListenTraceModel> CREATOR = new Creator<ListenTraceModel>() {
        @Override
        public ListenTraceModel createFromParcel(Parcel source) {
            return new ListenTraceModel(source);
        }

        @Override
        public ListenTraceModel[] newArray(int size) {
            return new ListenTraceModel[size];
        }
    };

    public String getTraceKey() {
        return traceKey;
    }

    public void setTraceKey(String traceKey) {
        this.traceKey = traceKey;
    }

    public SpecialRadioEntity getSpecialRadio() {
        return specialRadio;
    }

    public void setSpecialRadio(SpecialRadioEntity specialRadio) {
        this.specialRadio = specialRadio;
    }
}
