package com.zaltatro.common.module.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A ringtone that the playback service plays for a preview: its id, name and where it is (a
 * local path or an address).
 */
public class SimpleRingtone implements Parcelable {

    private String id;
    private String name;
    private String path;
    private String url;

    public SimpleRingtone() {
    }

    protected SimpleRingtone(Parcel in) {
        id = in.readString();
        name = in.readString();
        path = in.readString();
        url = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Two ringtones are the same when their ids are. */
    public boolean isSame(SimpleRingtone other) {
        return other != null && TextUtils.equals(id, other.id);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SimpleRingtone> CREATOR = new Creator<SimpleRingtone>() {
        @Override
        public SimpleRingtone createFromParcel(Parcel in) {
            return new SimpleRingtone(in);
        }

        @Override
        public SimpleRingtone[] newArray(int size) {
            return new SimpleRingtone[size];
        }
    };
}
