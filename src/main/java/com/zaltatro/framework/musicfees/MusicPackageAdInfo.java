package com.zaltatro.framework.musicfees;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The advert that the music package dialog shows and that the main screen opens on a click: by
 * action type 1 a web page, 2 an album (page type 1) or singer (page type 2), 3 an ad jump with
 * its source and data. The identifier, when set, goes along to the opened page.
 */
public class MusicPackageAdInfo implements Parcelable {
    public static final Creator<MusicPackageAdInfo> CREATOR = new Creator<MusicPackageAdInfo>() {
        @Override
        public MusicPackageAdInfo createFromParcel(Parcel source) {
            return new MusicPackageAdInfo(source);
        }

        @Override
        public MusicPackageAdInfo[] newArray(int size) {
            return new MusicPackageAdInfo[size];
        }
    };

    private int actionType;
    private int pageType;
    private int albumId;
    private int singerId;
    private String singerName;
    private String title;
    private String identifier;
    private String webUrl;
    private String webTitle;
    private int adSource;
    private String adData;

    protected MusicPackageAdInfo(Parcel in) {
        actionType = in.readInt();
        pageType = in.readInt();
        albumId = in.readInt();
        singerId = in.readInt();
        singerName = in.readString();
        title = in.readString();
        identifier = in.readString();
        webUrl = in.readString();
        webTitle = in.readString();
        adSource = in.readInt();
        adData = in.readString();
    }

    public int getActionType() {
        return actionType;
    }

    public int getPageType() {
        return pageType;
    }

    public int getAlbumId() {
        return albumId;
    }

    public int getSingerId() {
        return singerId;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getTitle() {
        return title;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getWebTitle() {
        return webTitle;
    }

    public int getAdSource() {
        return adSource;
    }

    public String getAdData() {
        return adData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(actionType);
        dest.writeInt(pageType);
        dest.writeInt(albumId);
        dest.writeInt(singerId);
        dest.writeString(singerName);
        dest.writeString(title);
        dest.writeString(identifier);
        dest.writeString(webUrl);
        dest.writeString(webTitle);
        dest.writeInt(adSource);
        dest.writeString(adData);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
