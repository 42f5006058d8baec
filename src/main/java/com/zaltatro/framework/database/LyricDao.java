package com.zaltatro.framework.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.lyric.entity.LyricInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** The lyrics chosen for the songs (table lyriclist), with the lines of their files. */
public class LyricDao {

    /** The id of the lyric chosen for the song's hash, or 0 when none is kept. */
    public static int getLyricId(String hash) {
        LyricInfo info = queryByHash(hash);
        return info == null ? 0 : info.getLyricId();
    }

    /** The authors of the lyric kept for the song's hash (as its file names them), with the lyric's id; none without a lyric. */
    public static com.zaltatro.framework.lyric.entity.LyricAuthorResult getLyricAuthorResult(String hash) {
        LyricInfo lyric = queryByHash(hash);
        com.zaltatro.framework.lyric.info.LyricInfo info = LyricInfoDao.queryByHash(hash);
        ArrayList<com.zaltatro.framework.lyric.protocol.LyricAuthorBean> authors =
                new ArrayList<com.zaltatro.framework.lyric.protocol.LyricAuthorBean>();
        if (info != null && info.getAuthors() != null) {
            authors.addAll(info.getAuthors());
        }
        return new com.zaltatro.framework.lyric.entity.LyricAuthorResult(lyric == null ? 0 : lyric.getLyricId(), authors);
    }

    /** The lyric chosen for the song's hash, or null when none is kept. */
    public static LyricInfo queryByHash(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(LyricListTable.CONTENT_URI,
                    new String[]{"lyric_id", "lyric_file_name", "lyric_expire_time"}, "lyric_song_hash = ?", new String[]{hash}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            File file = lyricFile(cursor.getString(1));
            return new LyricInfo(cursor.getInt(0), readLines(cursor.getString(1)), cursor.getLong(2),
                    file == null || !file.exists());
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The lyric file: a name in the lyrics folder, or a path; null without a name. */
    private static File lyricFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File file = new File(fileName);
        if (!file.isAbsolute() && StoragePaths.lyricsDir != null) {
            file = new File(StoragePaths.lyricsDir, fileName);
        }
        return file;
    }

    /** The lines of the lyric file (a name in the lyrics folder, or a path); empty when it can't be read. */
    private static List<String> readLines(String fileName) {
        List<String> lines = new ArrayList<>();
        if (TextUtils.isEmpty(fileName)) {
            return lines;
        }
        File file = lyricFile(fileName);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (Exception e) {
            lines.clear();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return lines;
    }
}
