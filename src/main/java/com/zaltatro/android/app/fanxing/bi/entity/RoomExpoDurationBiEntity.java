package com.zaltatro.android.app.fanxing.bi.entity;

/** The p3 payload of the room show-duration event: the room fields plus exposure and duration. */
public class RoomExpoDurationBiEntity extends BaseRoomBiEntity {
    /** 1 when the whole room was on screen, else 0. */
    private int allExposed;
    /** Milliseconds the room was shown. */
    private long expoDur;

    public int getAllExposed() { return allExposed; }
    public void setAllExposed(boolean allExposed) { this.allExposed = allExposed ? 1 : 0; }
    public long getExpoDur() { return expoDur; }
    public void setExpoDur(long expoDur) { this.expoDur = expoDur; }
}
