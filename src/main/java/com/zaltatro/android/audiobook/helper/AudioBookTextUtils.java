package com.zaltatro.android.audiobook.helper;

import android.text.TextUtils;

/**
 * Cleans the texts that the server sends for albums: intros with markup and blank lines, labels.
 */
public class AudioBookTextUtils {

    /** The intro as one line of plain text: tags dropped, runs of blanks made one space. */
    public static String filterIntro(String intro) {
        if (TextUtils.isEmpty(intro)) {
            return "";
        }
        return intro.replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim();
    }

    /** The intro for its own view: tags dropped, blank lines removed, line breaks kept. */
    public static String formatIntro(String intro) {
        if (TextUtils.isEmpty(intro)) {
            return "";
        }
        return intro.replaceAll("<br\\s*/?>", "\n").replaceAll("<[^>]*>", "")
                .replaceAll("[ \\t\\x0B\\f\\r]+", " ").replaceAll("(\\s*\\n\\s*)+", "\n").trim();
    }

    /** The label to show on a program, "" for none. */
    public static String getLabelText(String label) {
        return label == null ? "" : label.trim();
    }
}
