package com.zaltatro.fanxing.event;

/**
 * Asks the live home page to open the room list of one category: its id, title and activity id,
 * in a separate activity or in the current stack.
 */
public class FxJumpTabEvent {

    private final int mCid;
    private final String mTitle;
    private final int mArid;
    private final boolean startActivity;

    public FxJumpTabEvent(int cid, String title, int arid, boolean startActivity) {
        this.mCid = cid;
        this.mTitle = title;
        this.mArid = arid;
        this.startActivity = startActivity;
    }

    public int getmCid() {
        return mCid;
    }

    public String getmTitle() {
        return mTitle;
    }

    public int getmArid() {
        return mArid;
    }

    public boolean isStartActivity() {
        return startActivity;
    }
}
