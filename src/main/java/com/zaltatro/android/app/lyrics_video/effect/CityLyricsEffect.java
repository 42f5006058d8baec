package com.zaltatro.android.app.lyrics_video.effect;

/** City: each line fades in over its first 300 ms and out over its last 300 ms. */
public class CityLyricsEffect implements LyricsLineAnimator {
    @Override
    public LyricLine createLine(long time, long totalTime, int index, int lineCount) {
        LyricLine line = new LyricLine(index);
        line.progress = totalTime > 0 ? Math.max(0f, Math.min(1f, time * 1f / totalTime)) : 1f;
        line.alpha = Math.min(1f, Math.min(time, totalTime - time) / 300f);
        line.alpha = Math.max(0f, line.alpha);
        return line;
    }
}
