package com.zaltatro.framework.lyric4.util;

import java.util.ArrayList;
import java.util.List;

/** Text helpers of the lyric lines. */
public class LyricTextUtil {

    /**
     * Cuts a line given as one string into its words, each keeping the spaces after it, so that
     * the line breaks into rows between words as a lyric line of words does. An empty or null
     * text gives one empty word.
     */
    public static String[] splitLines(String text) {
        List<String> words = new ArrayList<>();
        if (text != null) {
            int start = 0;
            for (int i = 1; i <= text.length(); i++) {
                if (i == text.length() || (Character.isWhitespace(text.charAt(i - 1)) && !Character.isWhitespace(text.charAt(i)))) {
                    words.add(text.substring(start, i));
                    start = i;
                }
            }
        }
        if (words.isEmpty()) {
            words.add("");
        }
        return words.toArray(new String[words.size()]);
    }
}
