/*
 * Holds five strings describing a mini-app share (title, image URL, user name, description, path)
 * and lets them be passed between Android components as a Parcelable. writeToParcel writes the
 * fields in a fixed order, the protected Parcel constructor reads them back in that same order,
 * and CREATOR connects that constructor to Android's unparceling.
 */
package com.zaltatro.android.share.countersign.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MiniAppShareInfo implements Parcelable {
    private String title;
    private String imageUrl;
    private String userName;
    private String desc;
    private String path;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * All fields start null until the setters fill them.
     */
    public MiniAppShareInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(userName);
        dest.writeString(desc);
        dest.writeString(path);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. All five values are strings, so reordering
     * either side would swap values without any error.
     */
    protected MiniAppShareInfo(Parcel in) {
        title = in.readString();
        imageUrl = in.readString();
        userName = in.readString();
        desc = in.readString();
        path = in.readString();
    }

    /**
     * Android finds this static field by its name to rebuild instances. newArray backs typed
     * arrays of this class.
     */
    public static final Creator<MiniAppShareInfo> CREATOR = new Creator<MiniAppShareInfo>() {
        @Override
        public MiniAppShareInfo createFromParcel(Parcel source) {
            return new MiniAppShareInfo(source);
        }

        @Override
        public MiniAppShareInfo[] newArray(int size) {
            return new MiniAppShareInfo[size];
        }
    };
}
