package com.zaltatro.android.share.dynamic.lyric;

import android.text.TextUtils;

import com.zaltatro.framework.database.LyricDao;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.entity.LyricInfo;

import java.util.List;

/** Loads the lyric kept for a song (by its hash) from the stored lyric file, for a lyric share. */
public class DynamicLyricLoader {

    /** The stored lyric's text, or null when none is kept or its file has no lines. */
    public static LyricData load(String hash) {
        LyricInfo info = LyricDao.queryByHash(hash);
        List<String> lines = info == null ? null : info.getLines();
        if (lines == null || lines.isEmpty()) {
            return null;
        }
        LyricData data = new LyricData();
        data.content = TextUtils.join("\n", lines);
        return data;
    }
}
