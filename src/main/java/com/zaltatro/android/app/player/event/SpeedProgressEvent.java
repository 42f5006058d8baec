package com.zaltatro.android.app.player.event;

/** The playing speed changed: the new speed as a fraction {numerator, denominator}. */
public class SpeedProgressEvent {
    private final int[] fraction;

    public SpeedProgressEvent(int[] fraction) {
        this.fraction = fraction;
    }

    public int[] getFraction() {
        return fraction;
    }
}
