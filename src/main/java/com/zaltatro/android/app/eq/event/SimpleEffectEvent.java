package com.zaltatro.android.app.eq.event;

/**
 * Asks the player page to show the one-slider effect dialog for an effect type, at its current
 * value out of {@code max}.
 */
public class SimpleEffectEvent {
    public final int type;
    public final String name;
    public final int value;
    public final int max;

    public SimpleEffectEvent(int type, String name, int value, int max) {
        this.type = type;
        this.name = name;
        this.value = value;
        this.max = max;
    }
}
