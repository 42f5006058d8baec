package com.zaltatro.android.app.lyrics_video.effect;

/** Art: the lines stand still and fade in over 500 ms. */
public class ArtLyricsEffect implements LyricsLineAnimator {
    @Override
    public LyricLine createLine(long time, long totalTime, int index, int lineCount) {
        LyricLine line = new LyricLine(index);
        line.progress = totalTime > 0 ? Math.max(0f, Math.min(1f, time * 1f / totalTime)) : 1f;
        line.alpha = Math.max(0f, Math.min(1f, time / 500f));
        return line;
    }
}
