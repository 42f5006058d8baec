package com.zaltatro.ktv.android.model;

/**
 * Posted on the EventBus when something of the sing (karaoke) part changes: a type with its data,
 * or the recommendation switch turned on or off.
 */
public class KtvEvent {
    /** The personal recommendation switch changed; isEnabled tells its new state. */
    public static final int TYPE_RECOMMEND_SWITCH = 1;

    private final int type;
    private final Object data;
    private final boolean enabled;

    public KtvEvent(boolean enabled) {
        this.type = TYPE_RECOMMEND_SWITCH;
        this.data = null;
        this.enabled = enabled;
    }

    public KtvEvent(int type, Object data) {
        this.type = type;
        this.data = data;
        this.enabled = false;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
