package com.zaltatro.android.netmusic.search;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The lyric snippets of the lyric search results, by song hash: each with the ranges of the
 * searched words that its row colours.
 */
public class LyricHighlightCache {
    private static final LyricHighlightCache INSTANCE = new LyricHighlightCache();

    private final Map<String, LyricHighlight> highlights = new HashMap<>();

    public static LyricHighlightCache getInstance() {
        return INSTANCE;
    }

    public Map<String, LyricHighlight> getHighlights() {
        return highlights;
    }

    /** A snippet and its highlighted ranges, each {start, end}. */
    public static class LyricHighlight {
        public SpannableStringBuilder text;
        public ArrayList<Integer[]> ranges;
    }
}
