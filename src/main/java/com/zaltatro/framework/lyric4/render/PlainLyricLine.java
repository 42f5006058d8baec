package com.zaltatro.framework.lyric4.render;

import android.content.Context;

import com.zaltatro.framework.lyric4.LyricConfig;

/** A lyric line that lights up as a whole while it plays. */
public class PlainLyricLine extends TranslationLyricLine {

    public PlainLyricLine(Context context, String[] words, LyricConfig config, int index) {
        super(context, words, config, index, true);
    }
}
