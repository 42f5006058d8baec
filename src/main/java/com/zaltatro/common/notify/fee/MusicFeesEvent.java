package com.zaltatro.common.notify.fee;

/**
 * Posted on the EventBus when the fee state of songs changed; {@link #TYPE_REFRESH} asks the pages
 * that show the playing song to load again what its fee opens (its lyric).
 */
public class MusicFeesEvent {

    /** The fee state changed: what the playing song shows loads again. */
    public static final int TYPE_REFRESH = 1;

    private final int type;

    public MusicFeesEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
