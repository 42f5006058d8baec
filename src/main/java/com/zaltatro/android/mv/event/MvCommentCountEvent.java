package com.zaltatro.android.mv.event;

/**
 * Posted when the comment count of an MV is known on its playback page, so that the lists showing
 * the MV update their count.
 */
public class MvCommentCountEvent {

    public final long mvId;
    public final String hash;
    public final long count;

    public MvCommentCountEvent(long mvId, String hash, long count) {
        this.mvId = mvId;
        this.hash = hash;
        this.count = count;
    }
}
