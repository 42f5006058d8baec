package com.zaltatro.android.ads.comment.ad.event;

/**
 * The download state of a comment ad's file (by its key): 1 done, 2 downloading, 3 failed or
 * stopped. A list showing the ad rebinds once the file is there.
 */
public class AdStateEvent {
    public static final int STATE_DONE = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_FAILED = 3;

    private final String id;
    private final int state;

    public AdStateEvent(String id, int state) {
        this.id = id;
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    /** The file arrived: the rows showing it are to be bound again. */
    public boolean needRefresh() {
        return state == STATE_DONE;
    }
}
