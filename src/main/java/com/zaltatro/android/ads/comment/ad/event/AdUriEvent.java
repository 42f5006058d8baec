package com.zaltatro.android.ads.comment.ad.event;

/** A comment ad's file (by its key) is on the device now: the path to show it from. */
public class AdUriEvent {
    private final String filePath;
    private final String id;

    public AdUriEvent(String filePath, String id) {
        this.filePath = filePath;
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getId() {
        return id;
    }
}
