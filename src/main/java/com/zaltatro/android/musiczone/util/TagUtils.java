package com.zaltatro.android.musiczone.util;

import android.text.TextUtils;

import java.util.List;

/** The tags of a playlist as the publish request and the playlist keep them: one text, comma-separated. */
public final class TagUtils {

    private TagUtils() {
    }

    /** The tags joined with ","; "" for none. */
    public static String joinTags(List<String> tags) {
        return tags == null ? "" : TextUtils.join(",", tags);
    }
}
