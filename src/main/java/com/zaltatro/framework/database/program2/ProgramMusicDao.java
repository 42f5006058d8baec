package com.zaltatro.framework.database.program2;

import android.database.Cursor;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.DatabaseHelperV7;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

/**
 * The local audio programs (table program_localaudio), each joined with its song row (kugou_songs)
 * and its file (file), read through the main database's helper as LocalMusicDao reads the local
 * songs.
 */
public class ProgramMusicDao {

    private static DatabaseWrapper database() {
        return DatabaseHelperV7.getHelper(KGCommonApplication.getContext()).getWritableDatabase();
    }

    /** The local program stored under the id that getId() gives (its song's row); null when there is none. */
    public static LocalMusic getLocalMusicById(long id) {
        Cursor c = database().rawQuery("SELECT s.*, p.fileid AS local_file_id, f.filepath AS local_file_path"
                + " FROM program_localaudio p JOIN kugou_songs s ON s._id = p.songid"
                + " LEFT JOIN file f ON f._id = p.fileid WHERE p.is_delete = 0 AND s._id = ? LIMIT 1",
                new String[]{String.valueOf(id)});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            LocalMusic music = new LocalMusic();
            music.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
            music.setHashValue(c.getString(c.getColumnIndexOrThrow("hashValue")));
            music.setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
            music.setMixId(c.getLong(c.getColumnIndexOrThrow("mix_id")));
            music.setFileId(c.getInt(c.getColumnIndexOrThrow("local_file_id")));
            music.setFilePath(c.getString(c.getColumnIndexOrThrow("local_file_path")));
            return music;
        } finally {
            c.close();
        }
    }
}
