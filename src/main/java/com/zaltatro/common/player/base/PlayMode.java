package com.zaltatro.common.player.base;

/**
 * How the queue picks the next song. The values are the numbers that setPlayMode and
 * getPlayModeValue exchange: 1 repeat all (in order), 2 repeat one, 3 random; FM plays a radio
 * stream that has no queue order.
 */
public enum PlayMode {
    REPEAT_ALL(1),
    REPEAT_SINGLE(2),
    RANDOM(3),
    FM(4);

    private final int value;

    PlayMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Any number other than 2 and 3 (and 4) means repeat all. */
    public static PlayMode valueOf(int value) {
        for (PlayMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return REPEAT_ALL;
    }
}
