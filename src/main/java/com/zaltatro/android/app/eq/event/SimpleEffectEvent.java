package com.zaltatro.android.app.eq.event;

/** Asks the player page to show the one-slider effect dialog for an effect, at its current value out of {@code max}. */
public class SimpleEffectEvent {
    public final String name;
    public final int value;
    public final int max;

    public SimpleEffectEvent(String name, int value, int max) {
        this.name = name;
        this.value = value;
        this.max = max;
    }
}
