package com.zaltatro.framework.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.android.common.entity.PlayRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The play history of the songs' files (table recentplay of the main database): one row a file,
 * with its song, when it was last played (lastplaytime, ms) and how long it was heard
 * (playedduration, s). The player keeps one row a song and at most 1000 rows. The table has no
 * column for the list a song was played from, so that is not kept.
 */
public class DownloadCacheDao {
    private static final String TABLE = "recentplay";

    private static DatabaseWrapper database() {
        return DatabaseHelperV7.getHelper(KGCommonApplication.getContext()).getWritableDatabase();
    }

    /** Whether the file has a row. */
    public static boolean exists(long fileId) {
        Cursor c = database().rawQuery("SELECT _id FROM recentplay WHERE fileid = ? LIMIT 1", new String[]{String.valueOf(fileId)});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** The rows of the song, last played first. */
    public static List<PlayRecord> queryRecords(long songId) {
        return query(" WHERE songid = ?", new String[]{String.valueOf(songId)});
    }

    /** Every row, last played first. */
    public static List<PlayRecord> queryAll() {
        return query("", null);
    }

    /** The last played rows, at most limit of them, last played first. */
    public static List<PlayRecord> getRecentPlayed(int limit) {
        List<PlayRecord> records = queryAll();
        return records.size() > limit ? new ArrayList<PlayRecord>(records.subList(0, limit)) : records;
    }

    private static List<PlayRecord> query(String where, String[] args) {
        Cursor c = database().rawQuery("SELECT songid, fileid, lastplaytime FROM recentplay" + where
                + " ORDER BY lastplaytime DESC, _id DESC", args);
        List<PlayRecord> records = new ArrayList<PlayRecord>();
        try {
            while (c.moveToNext()) {
                records.add(new PlayRecord(c.getLong(0), c.getLong(1), 0, c.getLong(2)));
            }
        } finally {
            c.close();
        }
        return records;
    }

    /** Removes the whole play history; returns how many rows went. */
    public static int clear() {
        return database().delete(TABLE, null, null);
    }

    /** Removes the rows of the files; returns how many went. */
    public static int removeRecords(long[] fileIds) {
        int count = 0;
        for (long fileId : fileIds) {
            count += database().delete(TABLE, "fileid = ?", new String[]{String.valueOf(fileId)});
        }
        return count;
    }

    /** Adds the file of the song as played now; returns the row id, -1 when it failed. */
    public static long insertRecord(long songId, long fileId, String playlistId) {
        ContentValues values = new ContentValues();
        values.put("songid", songId);
        values.put("fileid", fileId);
        values.put("lastplaytime", System.currentTimeMillis());
        values.put("playedduration", 0);
        return database().insert(TABLE, null, values);
    }

    /** Marks the file as played now. */
    public static int updateRecord(long fileId, String playlistId) {
        ContentValues values = new ContentValues();
        values.put("lastplaytime", System.currentTimeMillis());
        return database().update(TABLE, values, "fileid = ?", new String[]{String.valueOf(fileId)});
    }

    /** Sets how long the song was heard, in s. */
    public static int updateTime(int songId, long playedSeconds) {
        ContentValues values = new ContentValues();
        values.put("playedduration", playedSeconds);
        return database().update(TABLE, values, "songid = ?", new String[]{String.valueOf(songId)});
    }

    /**
     * Reads how often each song's file was played (table playcount) into the song, 0 for a file
     * that has no row, so a list can be sorted by plays.
     */
    public static void syncSongs(List<? extends com.zaltatro.android.common.entity.KGMusicForUI> songs) {
        if (songs == null) {
            return;
        }
        for (com.zaltatro.android.common.entity.KGMusicForUI song : songs) {
            if (song == null) {
                continue;
            }
            Cursor c = database().rawQuery("SELECT playcount FROM playcount WHERE fileid = ? LIMIT 1",
                    new String[]{String.valueOf(song.getFileId())});
            try {
                song.setPlayCount(c.moveToFirst() ? c.getLong(0) : 0L);
            } finally {
                c.close();
            }
        }
    }

    /** Moves the rows of one file to another (a song's file was replaced). */
    public static int updateFileId(long oldFileId, long newFileId) {
        ContentValues values = new ContentValues();
        values.put("fileid", newFileId);
        return database().update(TABLE, values, "fileid = ?", new String[]{String.valueOf(oldFileId)});
    }

    /**
     * The files of the last played rows, at most limit of them, last played first, as the list
     * screens show them: a row whose file the file table no longer knows (it is kept in memory, and
     * a new start empties it) shows as its stored song; rows with neither are left out.
     */
    public static List<com.zaltatro.android.common.entity.KGFileForUI> getRecentList(int limit) {
        List<com.zaltatro.android.common.entity.KGFileForUI> files = new ArrayList<>();
        for (PlayRecord record : getRecentPlayed(limit)) {
            com.zaltatro.common.filemanager.entity.KGFile file =
                    com.zaltatro.common.filemanager.query.FileQuery.getKGFile(record.getFileId());
            com.zaltatro.android.common.entity.KGFileForUI ui = new com.zaltatro.android.common.entity.KGFileForUI();
            if (file != null) {
                ui.setMixId(file.getMixId());
                ui.setHashValue(file.getHashValue());
                ui.setDisplayName(file.getDisplayName());
                ui.setSongName(file.getSongName());
                ui.setSingerName(file.getSingerName());
                ui.setDuration(file.getDuration());
                ui.setFilePath(file.getFilePath());
            } else {
                com.zaltatro.android.common.entity.KGMusic song = KGMusicDao.getKGMusicById(record.getSongId());
                if (song == null) {
                    continue;
                }
                ui.setMixId(song.getMixId());
                ui.setHashValue(song.getHashValue());
                ui.setDisplayName(song.getDisplayName());
                ui.setSongName(song.getTrackName());
                ui.setSingerName(song.getArtistName());
                ui.setDuration(song.getDuration());
            }
            files.add(ui);
        }
        return files;
    }

    /**
     * Gives each song the rank of its file in the play history as its sort weight: the last
     * played first, songs never played after them in their order.
     */
    public static void saveList(List<com.zaltatro.android.common.entity.KGMusicForUI> songs) {
        List<PlayRecord> records = queryAll();
        java.util.Map<Long, Integer> ranks = new java.util.HashMap<Long, Integer>();
        for (int i = records.size() - 1; i >= 0; i--) {
            ranks.put(records.get(i).getFileId(), i);
        }
        for (int i = 0; i < songs.size(); i++) {
            Integer rank = ranks.get((long) songs.get(i).getFileId());
            songs.get(i).setSortWeight(rank != null ? rank : records.size() + i);
        }
    }
}
