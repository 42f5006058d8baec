package com.zaltatro.android.netmusic.bills.special.superior.event;

/**
 * Posted when a playlist's page that showed songs is left: where it was opened from, the playlist's
 * global id, how many songs it listed and how far the list was seen (SpecialListAdapter's exposure).
 */
public class SpecialPlayEvent {

    public final String sourcePath;
    public final String globalCollectionId;
    public final int songCount;
    public final String exposureInfo;

    public SpecialPlayEvent(String sourcePath, String globalCollectionId, int songCount, String exposureInfo) {
        this.sourcePath = sourcePath;
        this.globalCollectionId = globalCollectionId;
        this.songCount = songCount;
        this.exposureInfo = exposureInfo;
    }
}
