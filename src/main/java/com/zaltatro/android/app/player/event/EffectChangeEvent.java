package com.zaltatro.android.app.player.event;

/** A sound effect's setting changed in an effect panel: where (from), which effect (type) and to what. */
public class EffectChangeEvent {
    public final String from;
    public final int type;
    public final int value;

    public EffectChangeEvent(String from, int type, int value) {
        this.from = from;
        this.type = type;
        this.value = value;
    }
}
