package com.zaltatro.android.app.minelist;

/**
 * Posted on the EventBus when the "my lists" title shows its own-list buttons (visible true), so
 * that the screens around it can match them.
 */
public class MineListEvent {
    public final boolean visible;

    public MineListEvent(boolean visible) {
        this.visible = visible;
    }
}
