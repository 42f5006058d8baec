/*
 * Holds a start and end int pair; nothing here checks their order.
 */
package com.zaltatro.android.download.event;

public class DownloadRange {
    public int start;
    public int end;

    public DownloadRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
