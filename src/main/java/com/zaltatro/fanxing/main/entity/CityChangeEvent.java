package com.zaltatro.fanxing.main.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The area the live lists show changed: a located or chosen city, or a whole province
 * (isProvince). Posted on the EventBus and handed to the category player in its arguments.
 */
public class CityChangeEvent implements Parcelable {
    public String provinceId;
    public String provinceName;
    public String cityId;
    public String cityName;
    public boolean isProvince;

    public CityChangeEvent(String cityId, String cityName) {
        this.cityId = cityId;
        this.cityName = cityName;
    }

    protected CityChangeEvent(Parcel in) {
        provinceId = in.readString();
        provinceName = in.readString();
        cityId = in.readString();
        cityName = in.readString();
        isProvince = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(provinceId);
        dest.writeString(provinceName);
        dest.writeString(cityId);
        dest.writeString(cityName);
        dest.writeByte((byte) (isProvince ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CityChangeEvent> CREATOR = new Creator<CityChangeEvent>() {
        @Override
        public CityChangeEvent createFromParcel(Parcel in) {
            return new CityChangeEvent(in);
        }

        @Override
        public CityChangeEvent[] newArray(int size) {
            return new CityChangeEvent[size];
        }
    };
}
