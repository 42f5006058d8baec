package com.zaltatro.framework.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

/** The timing of a lyric file as the lyriclist table keeps it for the song that uses the file. */
public class LyricFileStore {

    /** Keeps offset (ms) as the timing offset of the lyric in the file at lyricPath. */
    public static void saveOffset(String lyricPath, long offset) {
        if (TextUtils.isEmpty(lyricPath)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("default_offset", offset);
        try {
            KGCommonApplication.getContext().getContentResolver().update(LyricListTable.CONTENT_URI, values,
                    "lyric_file_name = ?", new String[]{lyricPath});
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }
}
