package com.zaltatro.android.app.player.climax.state;

/**
 * The climax (chorus) section of the song playing, as the player's lyric page shows it: its share
 * of the song (0: no climax known) and its start and end in milliseconds. AudioClimaxPresenter
 * sets it when the climax of a new song arrives and clears it when there is none.
 */
public class LyricHighlightState {
    /** The climax start as a share of the song's length; 0 while no climax is known. */
    public static volatile float climaxScore;
    public static volatile long climaxStart;
    public static volatile long climaxEnd;

    public static void set(float score, long start, long end) {
        climaxStart = start;
        climaxEnd = end;
        climaxScore = score;
    }

    public static void clear() {
        set(0f, 0L, 0L);
    }
}
