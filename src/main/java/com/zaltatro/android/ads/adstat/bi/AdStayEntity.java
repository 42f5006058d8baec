/*
 * Carries an ad id and the slot it was shown in, and can be passed between Android components as a
 * Parcelable; the stay tracker reads both fields to label a duration report.
 */
package com.zaltatro.android.ads.adstat.bi;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AdStayEntity implements Parcelable {
    private int adId;
    private String source;//闪屏，弹窗

    public int getAdId() {
        return adId;
    }

    public String getSource() {
        return source;
    }

    /**
     * Maps the source to the label sent with reports: null or empty gives "未知", "mobile_splash"
     * and "mobile_window" get their own labels, and any other value gives "未定义".
     */
    public String getSourceName() {
        if (TextUtils.isEmpty(source)) {
            return "未知";
        }
        switch (source) {
            case "mobile_splash": {
                return "闪屏";
            }
            case "mobile_window": {
                return "手机通用弹窗";
            }
            default: {
                return "未定义";
            }
        }
    }

    public AdStayEntity(int id, String source) {
        this.adId = id;
        this.source = source;
    }

    /**
     * Static so that a null entity can be checked; an id of 0 or below, or an empty source, fails.
     */
    public static boolean isValid(AdStayEntity entity) {
        return entity != null && entity.adId > 0 && !TextUtils.isEmpty(entity.source);
    }

    /**
     * Fields are read in the order writeToParcel writes them, int first and then string, so
     * changing one side alone misaligns the data.
     */
    protected AdStayEntity(Parcel in) {
        adId = in.readInt();
        source = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(adId);
        dest.writeString(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdStayEntity> CREATOR = new Creator<AdStayEntity>() {
        @Override
        public AdStayEntity createFromParcel(Parcel parcel) {
            return new AdStayEntity(parcel);
        }

        @Override
        public AdStayEntity[] newArray(int i) {
            return new AdStayEntity[i];
        }
    };


}
