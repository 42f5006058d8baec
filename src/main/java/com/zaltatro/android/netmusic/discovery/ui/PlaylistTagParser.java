/*
 * Static string helpers that pull the text between the first opening and first closing bracket
 * (full-width or ASCII) and that look for one of two fixed keywords.
 */
package com.zaltatro.android.netmusic.discovery.ui;

import android.text.TextUtils;

public class PlaylistTagParser {
    public static String[] splitNames(String input) {
        if (TextUtils.isEmpty(input)) {
            return new String[0];
        }

        String wrapped = extractParenthesized(input);
        if (wrapped == null) {
            return new String[0];
        }

        if (TextUtils.isEmpty(wrapped)) {
            return new String[0];
        }

        // For "x（a、b）" the wrapped text is "a、b" and the result is ["a", "b"]; text without the
        // separator comes back as a single element.
        if (!wrapped.contains("、")) {
            return new String[]{wrapped};
        }

        return wrapped.split("、");
    }

    private static String extractParenthesized(String source) {
        int start = source.indexOf("（");
        if (start < 0) {
            start = source.indexOf("(");
        }
        // Adding 1 skips the bracket and turns a missing one (-1) into 0, which the check below
        // rejects. The full-width form of each bracket is tried first, and the two forms may be
        // mixed, as in "（a)".
        start += 1;

        int end = source.indexOf("）");
        if (end < 0) {
            end = source.indexOf(")");
        }

        // A closing bracket before the opening one, or "()" with nothing between, gives start >=
        // end and so null.
        if (start <= 0 || end <= 0 || start >= end) {
            return null;
        }

        return source.substring(start, end);
    }

    public static String findTagKeyword(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }

        if (input.contains("歌单达人")) {
            // The first keyword is checked first, so it wins when both appear.
            return "歌单达人";
        } else if (input.contains("歌单专家")) {
            return "歌单专家";
        }

        return null;
    }

    public static String composeTitle(String input, String fallback) {
        String keyword = findTagKeyword(input);
        if (TextUtils.isEmpty(keyword)) {
            return fallback;
        }

        String wrapped = extractParenthesized(input);
        if (TextUtils.isEmpty(wrapped)) {
            return keyword;
        }

        // The output uses full-width brackets, whatever brackets the input had.
        return keyword + "（" + wrapped + "）";
    }
}
