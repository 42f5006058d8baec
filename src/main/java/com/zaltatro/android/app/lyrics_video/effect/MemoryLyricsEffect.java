package com.zaltatro.android.app.lyrics_video.effect;

/** Memory: the lines slowly fade in over a second, the later line 200 ms after the one before. */
public class MemoryLyricsEffect implements LyricsLineAnimator {
    @Override
    public LyricLine createLine(long time, long totalTime, int index, int lineCount) {
        LyricLine line = new LyricLine(index);
        line.progress = totalTime > 0 ? Math.max(0f, Math.min(1f, time * 1f / totalTime)) : 1f;
        line.alpha = Math.max(0f, Math.min(1f, (time - index * 200L) / 1000f));
        return line;
    }
}
