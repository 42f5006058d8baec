package com.zaltatro.android.app.slide.event;

/**
 * A switch of the side menu's listening settings changed: which one (4 lock-screen lyric,
 * 10 desktop-lyric lock, 11, 12 ...) and whether it is now on.
 */
public class ListenSlideEvent {
    public final int type;
    public final boolean on;

    /** A request of the given type that carries no switch state. */
    public ListenSlideEvent(int type) {
        this(type, false);
    }

    public ListenSlideEvent(int type, boolean on) {
        this.type = type;
        this.on = on;
    }
}
