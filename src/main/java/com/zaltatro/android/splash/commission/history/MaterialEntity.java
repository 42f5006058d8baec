/*
 * Pairs a share song with a list of media path strings and carries both through a Parcel, writing
 * the song first and the list second. UnSaveManager stores the same two values as JSON keyed by
 * task id.
 */
package com.zaltatro.android.splash.commission.history;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.share.entity.ShareSong;

import java.util.ArrayList;
import java.util.List;

public class MaterialEntity implements Parcelable {


    private ShareSong shareSong;
    /**
     * Starts as an empty list so addUris can append right after construction; setUrlList and the
     * Parcel constructor replace the whole reference.
     */
    private ArrayList<String> urlList = new ArrayList<>();

    public MaterialEntity() {
    }

    public ShareSong getShareSong() {
        return shareSong;
    }

    public void setShareSong(ShareSong shareSong) {
        this.shareSong = shareSong;
    }

    public ArrayList<String> getUrlList() {
        return urlList;
    }

    public void addUris(List<Uri> uris) {
        if (uris == null || uris.isEmpty()) {
            return;
        }
        for (Uri uri : uris) {
            urlList.add(uri.getPath());
        }
    }

    public void setUrlList(ArrayList<String> urlList) {
        this.urlList = urlList;
    }

    public ArrayList<Uri> getUriList() {
        ArrayList<Uri> uriList = new ArrayList<>();
        for (String path : urlList) {
            uriList.add(Uri.parse(path));
        }
        return uriList;
    }

    @Override
    public String toString() {
        return "MaterialEntity{" +
                "shareSong=" + shareSong +
                ", urlList=" + urlList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.shareSong, flags);
        dest.writeStringList(this.urlList);
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other breaks unparceling.
     */
    protected MaterialEntity(Parcel in) {
        this.shareSong = in.readParcelable(ShareSong.class.getClassLoader());
        this.urlList = in.createStringArrayList();
    }

    public static final Creator<MaterialEntity> CREATOR = new Creator<MaterialEntity>() {
        public MaterialEntity createFromParcel(Parcel source) {
            return new MaterialEntity(source);
        }

        public MaterialEntity[] newArray(int size) {
            return new MaterialEntity[size];
        }
    };
}
