package com.zaltatro.android.app.slide.event;

/**
 * A request from the side menu's settings: 1 turns the desktop lyric on or off (with the two
 * flags the menu passes along), 2 turns it on once its permission was granted.
 */
public class SlideEvent {
    public final int type;
    public final boolean on;
    public final boolean flag1;
    public final boolean flag2;

    public SlideEvent(int type) {
        this(type, true, false, false);
    }

    public SlideEvent(int type, boolean on, boolean flag1, boolean flag2) {
        this.type = type;
        this.on = on;
        this.flag1 = flag1;
        this.flag2 = flag2;
    }
}
