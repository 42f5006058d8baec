/*
 * Decides whether lyrics for a song hash must be fetched: it answers true for an empty hash, for a
 * hash with no stored LyricDao record, and for a record that is outdated or whose file is missing.
 */
package com.zaltatro.android.app.player.sv;

import android.text.TextUtils;

import com.zaltatro.framework.database.LyricDao;
import com.zaltatro.framework.lyric.entity.LyricInfo;

public class LyricAvailabilityChecker {
    public static boolean needsLyricDownload(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return true;
        }
        LyricInfo lyricInfo = LyricDao.queryByHash(hash);
        if (lyricInfo == null) {
            return true;
        }
        return lyricInfo.isOutdated() || lyricInfo.isFileMissing();
    }
}
