package com.zaltatro.android.download.event;

/**
 * Posted when the number of entries on a download manager tab changes, so the tab titles can show
 * it: the tab (0 the downloading list, 1 the downloaded list) and its new count.
 */
public class DownloadCountEvent {
    public final int type;
    public final int count;

    public DownloadCountEvent(int type, int count) {
        this.type = type;
        this.count = count;
    }
}
