/*
 * Event object carrying one boolean, set at construction and publicly writable.
 */
package com.zaltatro.android.download.event;

public class DownloadFlagEvent {
    public boolean flag;

    public DownloadFlagEvent(boolean flag) {
        this.flag = flag;
    }
}
