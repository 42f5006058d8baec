/*
 * Carries a header URL and a total count, both fixed in the constructor and exposed through
 * getters. toString wraps the URL in single quotes.
 */
package com.zaltatro.android.albumsquare.square.event;

public class AlbumUpdateAggregatedPageEvent {

    String headerUrl;
    int total;

    public AlbumUpdateAggregatedPageEvent(String headerUrl, int total) {
        this.headerUrl = headerUrl;
        this.total = total;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "AlbumUpdateAggregatedPageEvent{" +
                "headerUrl='" + headerUrl + '\'' +
                ", total=" + total +
                '}';
    }
}
