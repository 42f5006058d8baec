/*
 * Start and end values, set together by the constructor; both fields stay mutable.
 */
package com.zaltatro.android.netmusic.bills.special.superior.model;

public class PageRange {
    public int start, end;

    public PageRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
