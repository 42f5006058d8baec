package com.zaltatro.common.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * The "singer - song" title of a share picture. When the singer's name is too wide for one row the
 * song goes on its own row, so that the name is not cut in the middle.
 */
public class SongNameFormatter {

    public static CharSequence format(Context context, String singerName, String songName, boolean singerFits) {
        if (TextUtils.isEmpty(singerName)) {
            return songName == null ? "" : songName;
        }
        if (TextUtils.isEmpty(songName)) {
            return singerName;
        }
        return singerName + (singerFits ? " - " : "\n") + songName;
    }
}
