package com.zaltatro.android.app.player.domain.func.data;

/**
 * The player page's title bar was measured: its width, and the height that the views below it
 * keep clear at their top.
 */
public class MarginChangedEvent {
    private final int width;
    private final int margin;

    public MarginChangedEvent(int width, int margin) {
        this.width = width;
        this.margin = margin;
    }

    public int getWidth() {
        return width;
    }

    public int getMargin() {
        return margin;
    }

    public int getTopMargin() {
        return margin;
    }

    public int getMarginTop() {
        return margin;
    }
}
