package com.zaltatro.android.app.player.palette;

/** The colours a palette pick gave the player page: the theme colour and the base colour. */
public class PaletteResult {
    public int themeColor;
    public int baseColor;
}
