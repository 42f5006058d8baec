package com.zaltatro.android.app.player.event;

/** Where the run mode's pause button sits on screen: its centre, in window coordinates (a is x, b is y). */
public class RunPositionEvent {
    private final int x;
    private final int y;

    public RunPositionEvent(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int a() {
        return x;
    }

    public int b() {
        return y;
    }
}
