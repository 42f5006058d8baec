package com.zaltatro.android.musiccircle.event;

/** Asks the music circle's feeds to reload; the type says which (0 all). */
public class DynamicRefreshEvent {

    private final int type;

    public DynamicRefreshEvent() {
        this(0);
    }

    public DynamicRefreshEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
