package com.zaltatro.android.app.player.recommend;

/**
 * A change of the player page's recommendations: type says which, value (also payload) what goes
 * with it.
 */
public class RecommendEvent {
    public final int type;
    public final Object value;
    public final Object payload;

    public RecommendEvent(int type) {
        this(type, null);
    }

    public RecommendEvent(int type, Object value) {
        this.type = type;
        this.value = value;
        this.payload = value;
    }
}
