package com.zaltatro.android.app.lyrics_video.effect;

/** Hip hop: each line pops in, from 1.3 times its size down to its size over 200 ms. */
public class HipHopLyricsEffect implements LyricsLineAnimator {
    @Override
    public LyricLine createLine(long time, long totalTime, int index, int lineCount) {
        LyricLine line = new LyricLine(index);
        line.progress = totalTime > 0 ? Math.max(0f, Math.min(1f, time * 1f / totalTime)) : 1f;
        line.scale = time < 200 ? 1.3f - 0.3f * Math.max(0, time) / 200f : 1f;
        return line;
    }
}
