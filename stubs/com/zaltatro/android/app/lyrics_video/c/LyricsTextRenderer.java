// Stand-in for the lyric video's GL lyric text renderer (a renderer, not rebuilt): it keeps the line bitmaps and settings and draws nothing.
package com.zaltatro.android.app.lyrics_video.c;

import android.graphics.Bitmap;

import com.zaltatro.android.app.lyrics_video.effect.LyricLine;

import java.util.ArrayList;
import java.util.List;

/** Draws the lyric lines' bitmaps where the lines stand, with padding and alpha. */
public class LyricsTextRenderer {
    protected final String vertexShaderPath;
    protected final String fragmentShaderPath;
    protected int viewportWidth, viewportHeight;
    protected int alpha = 255;
    protected List<Bitmap> lyricsBitmaps = new ArrayList<>();
    protected List<LyricLine> lyricsLines = new ArrayList<>();
    protected int paddingHorizontal, paddingVertical;

    public LyricsTextRenderer(String vertexShaderPath, String fragmentShaderPath) {
        this.vertexShaderPath = vertexShaderPath;
        this.fragmentShaderPath = fragmentShaderPath;
    }

    public void init() {
    }

    public void setViewportSize(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setLyricsBitmaps(List<Bitmap> lyricsBitmaps) {
        this.lyricsBitmaps = lyricsBitmaps;
    }

    public void setLyricsLines(List<LyricLine> lyricsLines) {
        this.lyricsLines = lyricsLines;
    }

    public void setPaddingHorizontal(int paddingHorizontal) {
        this.paddingHorizontal = paddingHorizontal;
    }

    public void setPaddingVertical(int paddingVertical) {
        this.paddingVertical = paddingVertical;
    }

    public void beginFrame() {
    }

    public void drawText() {
    }

    /** Draws the text into an offscreen texture and returns it; the stand-in has none and returns 0. */
    public int drawToTexture() {
        return 0;
    }

    public void draw() {
    }

    public void finishFrame() {
    }

    public void endFrame() {
    }
}
