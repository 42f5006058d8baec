package com.zaltatro.framework.lyric4.render;

import android.content.Context;

import com.zaltatro.framework.lyric4.LyricConfig;

/** A line of a word-timed lyric: it lights up word by word as its word times pass. */
public class SyllableLyricLine extends WordLyricLine {

    public SyllableLyricLine(Context context, String[] words, LyricConfig config, int index) {
        super(context, words, config, index);
    }
}
