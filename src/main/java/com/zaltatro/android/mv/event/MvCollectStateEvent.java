package com.zaltatro.android.mv.event;

/**
 * Posted when the collect (favourite) state of an MV has been read, so that the pages showing the
 * same MV show the same heart: the video id, its hash and whether it is collected.
 */
public class MvCollectStateEvent {

    public final int mvId;
    public final String hash;
    public final boolean collected;

    public MvCollectStateEvent(int mvId, String hash, boolean collected) {
        this.mvId = mvId;
        this.hash = hash;
        this.collected = collected;
    }
}
