package com.zaltatro.android.app.lyrics_video.effect;

/** Lively: the lines slide in from the right one after the other, 100 ms apart, each over 300 ms. */
public class LivelyLyricsEffect implements LyricsLineAnimator {
    @Override
    public LyricLine createLine(long time, long totalTime, int index, int lineCount) {
        LyricLine line = new LyricLine(index);
        line.progress = totalTime > 0 ? Math.max(0f, Math.min(1f, time * 1f / totalTime)) : 1f;
        long start = index * 100L;
        line.translateX = time < start ? 1f : Math.max(0f, 1f - (time - start) / 300f);
        return line;
    }
}
