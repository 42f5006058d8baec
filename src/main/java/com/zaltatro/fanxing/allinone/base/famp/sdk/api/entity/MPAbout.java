/*
 * Holds the three about-page entries of a mini program (developer type, developer, privacy) and
 * moves them across a Parcel as nested MPAboutItem objects. Fields are set only through
 * readFromParcel, so an instance built with the no-arg constructor keeps all three entries null.
 */
package com.zaltatro.fanxing.allinone.base.famp.sdk.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.allinone.base.famp.core.NoProguard;

/**
 * 小程序关于信息
 */

public class MPAbout implements Parcelable, NoProguard {

    public MPAbout() {}

    protected MPAbout(Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * Reads in the same order writeToParcel writes: developer type, developer, then privacy.
     * Changing one order without the other swaps the entries. The class loader of MPAboutItem is
     * passed so the nested Creator can be found.
     */
    public void readFromParcel(Parcel in) {
        this.developerType = in.readParcelable(MPAboutItem.class.getClassLoader());
        this.developer = in.readParcelable(MPAboutItem.class.getClassLoader());
        this.privacy = in.readParcelable(MPAboutItem.class.getClassLoader());
    }

    @Override public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null entry is written as a null marker and is read back as null.
        dest.writeParcelable(this.developerType, flags);
        dest.writeParcelable(this.developer, flags);
        dest.writeParcelable(this.privacy, flags);
    }

    public static final Creator<MPAbout> CREATOR = new Creator<MPAbout>() {
        @Override
        public MPAbout createFromParcel(Parcel source) {
            return new MPAbout(source);
        }

        @Override
        public MPAbout[] newArray(int size) {
            return new MPAbout[size];
        }
    };

    private MPAboutItem developerType; // 开发者类别
    private MPAboutItem developer;     // 开发者信息
    private MPAboutItem privacy;       // 隐私政策

    public MPAboutItem getDeveloperType() {
        return developerType;
    }

    public MPAboutItem getDeveloper() {
        return developer;
    }

    public MPAboutItem getPrivacy() {
        return privacy;
    }

    @Override
    public String toString() {
        return "MPAbout{" +
                "developerType=" + developerType +
                ", developer=" + developer +
                ", privacy=" + privacy +
                '}';
    }
}
