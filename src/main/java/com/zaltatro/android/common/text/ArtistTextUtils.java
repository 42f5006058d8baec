package com.zaltatro.android.common.text;

import android.text.TextUtils;

/** Checks on the extra texts of a song row (its remark, its version). */
public final class ArtistTextUtils {

    private ArtistTextUtils() {
    }

    /** A text worth showing: not empty and not only blanks. */
    public static boolean isValid(String text) {
        return !TextUtils.isEmpty(text) && text.trim().length() > 0;
    }
}
