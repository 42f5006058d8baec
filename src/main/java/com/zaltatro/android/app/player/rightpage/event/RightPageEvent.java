package com.zaltatro.android.app.player.rightpage.event;

/** Whether the player page has a page to its left or right changed (either or both). */
public class RightPageEvent {
    public final boolean leftChanged;
    public final boolean rightChanged;

    public RightPageEvent(boolean leftChanged, boolean rightChanged) {
        this.leftChanged = leftChanged;
        this.rightChanged = rightChanged;
    }
}
