package com.zaltatro.framework.lyric4.render.layout;

/**
 * One character of a lyric row: its text, the index of the word it belongs to in the line (the
 * unit the playing position counts in), its drawn width and its index among the line's characters.
 */
public class LyricChar {
    private final String ch;
    private final int time;
    private final float width;
    private final int position;

    public LyricChar(String ch, int time, float width, int position) {
        this.ch = ch;
        this.time = time;
        this.width = width;
        this.position = position;
    }

    public String getChar() {
        return ch;
    }

    public int getTime() {
        return time;
    }

    public float getWidth() {
        return width;
    }

    public int getPosition() {
        return position;
    }
}
