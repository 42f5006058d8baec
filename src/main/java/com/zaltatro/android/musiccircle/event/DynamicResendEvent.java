package com.zaltatro.android.musiccircle.event;

/**
 * A dynamic that had failed to upload was sent again: its comment hash, file id and business id.
 */
public class DynamicResendEvent {

    public final String chash;
    public final String fileid;
    public final String bid;

    public DynamicResendEvent(String chash, String fileid, String bid) {
        this.chash = chash;
        this.fileid = fileid;
        this.bid = bid;
    }
}
