package com.zaltatro.fanxing.guidedownload.entity;

import java.io.Serializable;

/**
 * The floating download bar (position 1002) that invites the user to get the live app: its text,
 * icon and button text, and the package to download (its URL, name and package identifier). Read
 * with Gson, so the field names are the JSON keys.
 */
public class GuidedDownload1002Entity implements Serializable {
    private String mainText;
    private String iconUrl;
    private String buttonText;
    private String downloadUrl;
    private String appName;
    private String appIdentifier;

    public String getMainText() {
        return mainText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getButtonText() {
        return buttonText;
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
