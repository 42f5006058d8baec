package com.zaltatro.framework.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads songs of the older song tables (kugou_songs and kugou_playlist_songs of the v4 to v6
 * databases) into KGSong, for the copy into the v7 database. A column the table lacks is left at
 * the song's default.
 */
public class KGSongDao {

    /** The songs of the cursor's rows, each marked with the source; the cursor is closed. */
    public static List<KGSong> getSimpleKGSongListForCursor(Cursor c, String source) {
        List<KGSong> songs = new ArrayList<KGSong>();
        if (c == null) {
            return songs;
        }
        try {
            while (c.moveToNext()) {
                songs.add(fromCursor(c, source));
            }
        } finally {
            c.close();
        }
        return songs;
    }

    public static KGSong[] getKGSongArrayForCursor(Cursor c, String source) {
        List<KGSong> songs = getSimpleKGSongListForCursor(c, source);
        return songs.toArray(new KGSong[songs.size()]);
    }

    static KGSong fromCursor(Cursor c, String source) {
        KGSong song = new KGSong(source);
        song.setId(number(c, "_id"));
        song.setHash(string(c, "hashValue"));
        song.setDisplayName(string(c, "display_name"));
        song.setTrackName(string(c, "trackName"));
        song.setAlbumName(string(c, "albumName"));
        song.setArtistName(string(c, "artistName"));
        song.setDuration(number(c, "duration"));
        song.setBitrate((int) number(c, "bitrate"));
        song.setFileSize(number(c, "size"));
        song.setM4aHash(string(c, "m4a_hash"));
        song.setM4aSize((int) number(c, "m4a_size"));
        song.setHash320(string(c, "hash_320"));
        song.setSize320((int) number(c, "size_320"));
        song.setSqHash(string(c, "sq_hash"));
        song.setSqSize((int) number(c, "sq_size"));
        song.setMvHash(string(c, "mvHashvalue"));
        song.setMvType((int) number(c, "mvtype"));
        song.setMixId(number(c, "mix_id"));
        song.setExtName(string(c, "extName"));
        song.setQualityType((int) number(c, "quality"));
        song.setCreateTime(number(c, "add_date"));
        song.setUpdateTime(number(c, "modified_date"));
        song.setSourceKind((int) number(c, "type"));
        return song;
    }

    /**
     * The data step of the upgrade to v4 (DatabaseHelperV4): the songs of kugou_songs and
     * kugou_playlist_songs get their digit names, the phone-keypad digits of their pinyin names,
     * for searching by keypad.
     */
    public static void migrate(DatabaseWrapper db) {
        for (String table : new String[]{"kugou_songs", "kugou_playlist_songs"}) {
            Cursor c = db.rawQuery("SELECT _id, file_pinyin_name, file_pinyin_name_simple FROM " + table, null);
            try {
                while (c.moveToNext()) {
                    android.content.ContentValues values = new android.content.ContentValues();
                    values.put("file_digit_name", toKeypadDigits(c.getString(1)));
                    values.put("file_digit_name_simple", toKeypadDigits(c.getString(2)));
                    db.update(table, values, "_id = ?", new String[]{c.getString(0)});
                }
            } finally {
                c.close();
            }
        }
    }

    /** The keypad digit of each letter (abc 2 ... wxyz 9); digits stay, other characters go. */
    public static String toKeypadDigits(String text) {
        if (text == null) {
            return null;
        }
        String keys = "22233344455566677778889999";
        StringBuilder digits = new StringBuilder(text.length());
        for (char ch : text.toLowerCase().toCharArray()) {
            if (ch >= 'a' && ch <= 'z') {
                digits.append(keys.charAt(ch - 'a'));
            } else if (ch >= '0' && ch <= '9') {
                digits.append(ch);
            }
        }
        return digits.toString();
    }

    private static String string(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? null : c.getString(index);
    }

    private static long number(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? 0 : c.getLong(index);
    }

    /**
     * Which copy on this device plays the song: 1 its download, 0 another local copy (a local
     * file or a cached file at the song's path), -1 none, so playing it needs the network. A
     * download keeps the quality it was fetched in, so it plays whatever quality is set.
     */
    public static int getDownloadFileCacheType(KGSong song, int quality) {
        if (song == null) {
            return -1;
        }
        if (song.hasDownloaded()) {
            return 1;
        }
        if (song.hasLocalFile()) {
            return 0;
        }
        String path = song.getFilePath();
        return !TextUtils.isEmpty(path) && new File(path).exists() ? 0 : -1;
    }
}
