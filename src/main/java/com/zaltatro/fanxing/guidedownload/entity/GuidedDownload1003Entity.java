package com.zaltatro.fanxing.guidedownload.entity;

import java.io.Serializable;

/**
 * The guide card (position 1003) that invites the user to download the live app: its text and
 * cover, the 1-based place it takes in the room list, and the package to download (its URL, name
 * and package identifier). Read with Gson, so the field names are the JSON keys.
 */
public class GuidedDownload1003Entity implements Serializable {
    private String mainText;
    private String coverUrl;
    private int location;
    private String downloadUrl;
    private String appName;
    private String appIdentifier;

    public String getMainText() {
        return mainText;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getLocation() {
        return location;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }
}
