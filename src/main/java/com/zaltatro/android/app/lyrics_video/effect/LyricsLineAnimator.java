package com.zaltatro.android.app.lyrics_video.effect;

/** How a lyric effect moves the lines that are shown: the line at index of lineCount, time ms into a lyric line of totalTime ms. */
public interface LyricsLineAnimator {
    LyricLine createLine(long time, long totalTime, int index, int lineCount);
}
