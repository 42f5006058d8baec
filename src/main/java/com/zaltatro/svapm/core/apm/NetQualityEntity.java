/*
 * Pairs an ApmType with the data it reports and moves both across Parcels. toMap adds the type's
 * code under "type" to the data's own map and overwrites any "type" key already there. isRetryable
 * reflects whether the ApmType is enabled.
 */
package com.zaltatro.svapm.core.apm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * @info apm啊的网络质量上报
 */

public class NetQualityEntity implements Parcelable {

    private ApmType handler;
    private AbsNetQualityData data;

    public NetQualityEntity(ApmType handler, AbsNetQualityData data) {
        this.handler = handler;
        this.data = data;
    }

    public int getType() {
        return handler.getCode();
    }

    public AbsNetQualityData getData() {
        return data;
    }

    public HashMap<String, Object> toMap() {
        // The cast needs the data's toMap to return a HashMap, as NetQualityData's does; any other
        // Map type throws ClassCastException here.
        HashMap<String, Object> map = (HashMap<String, Object>) getData().toMap();
        map.put("type", getType());
        return map;
    }

    public boolean isRetryable() {
        return handler.isEnabled();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(handler);
        data.writeToParcel(dest, flags);
    }

    public static final Creator<NetQualityEntity> CREATOR = new Creator<NetQualityEntity>() {
        @Override
        public NetQualityEntity createFromParcel(Parcel source) {
            return new NetQualityEntity(source);
        }

        @Override
        public NetQualityEntity[] newArray(int size) {
            return new NetQualityEntity[size];
        }
    };

    public NetQualityEntity(Parcel in) {
        // handler is read first because writeToParcel writes it first, and the data's fields
        // follow it in the parcel.
        handler = (ApmType) in.readSerializable();
        data = AbsNetQualityData.CREATOR.createFromParcel(in);
    }

}
