package com.zaltatro.android.app.player.climax.state;

/** The climax point of the song playing (0: none); cleared when the song changes. */
public class ClimaxPointHolder {
    public static volatile float climaxPoint;
}
