package com.zaltatro.android.app.lyrics_video.effect;

/**
 * Where one lyric line of a lyric video stands in a frame: its place among the lines shown, how
 * opaque and how large it is drawn, how far it is moved (in parts of the view's size) and how much
 * of it is sung (0 to 1).
 */
public class LyricLine {
    public int index;
    public float alpha = 1f;
    public float scale = 1f;
    public float translateX;
    public float translateY;
    public float progress;

    public LyricLine(int index) {
        this.index = index;
    }
}
