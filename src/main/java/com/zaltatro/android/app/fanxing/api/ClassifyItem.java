package com.zaltatro.android.app.fanxing.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One category (channel) of the video and live lists, as the category list returns it (read
 * with Gson, so the field names are the JSON keys): its id, shown name, type and whether it
 * lists short videos (isShort 1). Pages add their own entries with ids of their choosing, such as
 * 0 for the recommend tab. Parcelable, so a page can pass a list of them in its arguments.
 */
public class ClassifyItem implements Parcelable {

    public int id;

    public String name;

    public int type;

    /** 1 for a category of short videos. */
    public int isShort;

    public ClassifyItem() {
    }

    protected ClassifyItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type = in.readInt();
        isShort = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(isShort);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClassifyItem> CREATOR = new Creator<ClassifyItem>() {
        @Override
        public ClassifyItem createFromParcel(Parcel in) {
            return new ClassifyItem(in);
        }

        @Override
        public ClassifyItem[] newArray(int size) {
            return new ClassifyItem[size];
        }
    };
}
