package com.zaltatro.android.app.player.entity;

/** The player page's two colours (see PlayerColorEvent type 20): its theme colour and its special (base) colour. */
public class ColorPair {
    public final int color;
    public final int special;

    public ColorPair(int color, int special) {
        this.color = color;
        this.special = special;
    }
}
