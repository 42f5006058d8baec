package com.zaltatro.fanxing.appdownload;

/**
 * Posted when the guided live-app download has started; hasDownloadUrl tells whether the
 * floating bar keeps a link to it.
 */
public class AppDownLoadEvent {

    private boolean hasDownloadUrl;

    public AppDownLoadEvent() {
    }

    public AppDownLoadEvent(boolean hasDownloadUrl) {
        this.hasDownloadUrl = hasDownloadUrl;
    }

    public boolean isHasDownloadUrl() {
        return hasDownloadUrl;
    }
}
