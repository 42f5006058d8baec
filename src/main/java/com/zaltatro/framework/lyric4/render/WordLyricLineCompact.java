package com.zaltatro.framework.lyric4.render;

import android.content.Context;

import com.zaltatro.framework.lyric4.LyricConfig;

/** A line of the many-line lyric that lights up word by word, over as many rows as it takes. */
public class WordLyricLineCompact extends KaraokeLyricView {

    public WordLyricLineCompact(Context context, String[] words, LyricConfig config, int index) {
        super(context, words, config, index);
    }
}
