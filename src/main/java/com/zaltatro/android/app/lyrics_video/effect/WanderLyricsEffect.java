package com.zaltatro.android.app.lyrics_video.effect;

/** Wander: the lines drift up and down, a full swing every two seconds, each line half a swing after the one before. */
public class WanderLyricsEffect implements LyricsLineAnimator {
    @Override
    public LyricLine createLine(long time, long totalTime, int index, int lineCount) {
        LyricLine line = new LyricLine(index);
        line.progress = totalTime > 0 ? Math.max(0f, Math.min(1f, time * 1f / totalTime)) : 1f;
        line.translateY = 0.02f * (float) Math.sin(2 * Math.PI * (time / 2000.0 + index * 0.5));
        return line;
    }
}
