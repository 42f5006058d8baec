package com.zaltatro.android.app.lyrics_video.effect;

/** No lyrics: the lines stand still (the effect hides them). */
public class NoLyricsEffect implements LyricsLineAnimator {
    @Override
    public LyricLine createLine(long time, long totalTime, int index, int lineCount) {
        LyricLine line = new LyricLine(index);
        line.progress = totalTime > 0 ? Math.max(0f, Math.min(1f, time * 1f / totalTime)) : 1f;

        return line;
    }
}
