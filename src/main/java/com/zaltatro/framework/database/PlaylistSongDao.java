package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.entity.FileFavKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of the playlists (table playlistsong, through PlaylistSongTable.playlistSongUri): one row
 * per song of a list, plistid the list's id and songid the song's id, ordered by weight.
 */
public class PlaylistSongDao {

    private static ContentResolver resolver() {
        return KGCommonApplication.getContext().getContentResolver();
    }

    /**
     * Adds a song that the device holds to the list, or marks the list's row of it so when the list
     * holds it already; returns the row id, -1 when it failed.
     */
    public static long addLocalSong(int listId, long songId, int isLocalMusic, int weight) {
        Cursor row = resolver().query(PlaylistSongTable.playlistSongUri, new String[]{"_id"}, "plistid = ? AND songid = ?",
                new String[]{String.valueOf(listId), String.valueOf(songId)}, null);
        if (row != null) {
            try {
                if (row.moveToFirst()) {
                    updateSongStatus(listId, songId, isLocalMusic, weight);
                    return row.getLong(0);
                }
            } finally {
                row.close();
            }
        }
        ContentValues values = new ContentValues();
        long now = System.currentTimeMillis();
        values.put("plistid", listId);
        values.put("songid", songId);
        values.put("islocalmusic", isLocalMusic);
        values.put("cloudfileorderweight", weight);
        values.put("addtime", now);
        values.put("updatetime", now);
        android.net.Uri uri = resolver().insert(PlaylistSongTable.playlistSongUri, values);
        return uri == null ? -1 : android.content.ContentUris.parseId(uri);
    }

    /**
     * Marks the list's row of the song as one that stays on the device (isLocalMusic 1: it could
     * not go to the cloud), at the weight; returns the rows changed.
     */
    public static int updateSongStatus(int listId, long songId, int isLocalMusic, int weight) {
        ContentValues values = new ContentValues();
        values.put("islocalmusic", isLocalMusic);
        values.put("cloudfileorderweight", weight);
        values.put("updatetime", System.currentTimeMillis());
        return resolver().update(PlaylistSongTable.playlistSongUri, values, "plistid = ? AND songid = ?",
                new String[]{String.valueOf(listId), String.valueOf(songId)});
    }

    /**
     * Sets whether the list's row of the song is a music-cloud copy (is_music_cloud 1) or not (0),
     * with the cloud copy's version; returns the rows changed.
     */
    public static int updateSongState(int listId, long songId, int musicCloud, String cloudVersion) {
        ContentValues values = new ContentValues();
        values.put("is_music_cloud", musicCloud);
        values.put("unique_code", cloudVersion);
        values.put("updatetime", System.currentTimeMillis());
        return resolver().update(PlaylistSongTable.playlistSongUri, values, "plistid = ? AND songid = ?",
                new String[]{String.valueOf(listId), String.valueOf(songId)});
    }

    /**
     * Marks the list's rows of the songs (by song id) with copyright_status 1: the copyright check
     * found them copies of a song already in the list. Returns the rows changed.
     */
    public static int updateCopyrightStatus(int listId, List<Long> songIds) {
        int count = 0;
        ContentValues values = new ContentValues();
        values.put("copyright_status", 1);
        for (Long songId : songIds) {
            count += resolver().update(PlaylistSongTable.playlistSongUri, values, "plistid = ? AND songid = ?",
                    new String[]{String.valueOf(listId), String.valueOf(songId)});
        }
        return count;
    }

    public static int getSongCount(int listId) {
        Cursor c = resolver().query(PlaylistSongTable.playlistSongUri, new String[]{"_id"}, "plistid = ?",
                new String[]{String.valueOf(listId)}, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** The song ids (songid) of the list's rows, in the list's order. */
    public static ArrayList<Long> getMusicIds(int listId) {
        ArrayList<Long> ids = new ArrayList<Long>();
        Cursor c = resolver().query(PlaylistSongTable.playlistSongUri, new String[]{"songid"}, "plistid = ?",
                new String[]{String.valueOf(listId)}, "cloudfileorderweight ASC");
        if (c == null) {
            return ids;
        }
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    /**
     * How many rows of the list hold the song: the one of the mix id (when positive), or one whose
     * stored song has the hash.
     */
    public static int countSong(long listId, long mixId, String hash) {
        String sql = "SELECT COUNT(*) FROM playlistsong p LEFT JOIN kugou_songs s ON s._id = p.songid WHERE p.plistid = ? AND ";
        String[] args;
        if (mixId > 0) {
            sql += "(p.mix_id = ? OR s.hashValue = ?)";
            args = new String[]{String.valueOf(listId), String.valueOf(mixId), hash == null ? "" : hash};
        } else {
            sql += "s.hashValue = ?";
            args = new String[]{String.valueOf(listId), hash == null ? "" : hash};
        }
        Cursor c = DatabaseHelperV7.getHelper(KGCommonApplication.getContext()).getWritableDatabase().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** The keys (mix id and hash of the stored song) of the list's songs, to tell a favourite song at a glance. */
    public static List<FileFavKey> getFavKeys(int listId) {
        List<FileFavKey> keys = new ArrayList<FileFavKey>();
        Cursor c = DatabaseHelperV7.getHelper(KGCommonApplication.getContext()).getWritableDatabase().rawQuery(
                "SELECT p.mix_id, s.hashValue FROM playlistsong p LEFT JOIN kugou_songs s ON s._id = p.songid WHERE p.plistid = ?",
                new String[]{String.valueOf(listId)});
        try {
            while (c.moveToNext()) {
                keys.add(new FileFavKey(c.getLong(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return keys;
    }

    /**
     * The list's row of the song: the one of the mix id (when positive), or one whose stored song
     * has the hash; null when the list doesn't hold it.
     */
    public static CloudMusicItem getSongItem(int listId, long mixId, String hash) {
        String songByHash = "songid IN (SELECT _id FROM kugou_songs WHERE hashValue = ?)";
        String selection;
        String[] args;
        if (mixId > 0) {
            selection = "plistid = ? AND (mix_id = ? OR " + songByHash + ")";
            args = new String[]{String.valueOf(listId), String.valueOf(mixId), hash == null ? "" : hash};
        } else {
            selection = "plistid = ? AND " + songByHash;
            args = new String[]{String.valueOf(listId), hash == null ? "" : hash};
        }
        List<CloudMusicItem> items = querySongRows(selection, args, listId, null);
        return items.isEmpty() ? null : items.get(0);
    }

    /** The list's row of the song with the hash, marked with the source it is played from; null when the list doesn't hold it. */
    public static CloudMusicItem findCloudSong(int listId, String source, String hash) {
        List<CloudMusicItem> items = querySongRows("plistid = ? AND songid IN (SELECT _id FROM kugou_songs WHERE hashValue = ?)",
                new String[]{String.valueOf(listId), hash == null ? "" : hash}, listId, source);
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * The stored song id of the list's row of the song (found as getSongItem does: by the mix id when
     * positive, or by the hash), the row's own id when it stores no song; 0 when the list doesn't
     * hold the song.
     */
    public static long getSongId(int listId, long mixId, String hash) {
        CloudMusicItem item = getSongItem(listId, mixId, hash);
        if (item == null) {
            return 0L;
        }
        return item.getSongId() > 0 ? item.getSongId() : item.getPlaylistSongId();
    }

    /** The list's row of the song (as getSongItem) with its file id, for a removal; null when the list doesn't hold it. */
    public static com.zaltatro.android.common.entity.PlaylistSong findSong(int listId, long mixId, String hash) {
        CloudMusicItem item = getSongItem(listId, mixId, hash);
        if (item == null) {
            return null;
        }
        com.zaltatro.android.common.entity.PlaylistSong song = new com.zaltatro.android.common.entity.PlaylistSong();
        song.setPlaylistId(listId);
        song.setFileId(item.getFileId());
        song.setHolder(item);
        return song;
    }

    /** Whether the list holds the stored song (by its row id). */
    public static boolean isInPlaylist(long listId, long songId) {
        Cursor c = resolver().query(PlaylistSongTable.playlistSongUri, new String[]{"_id"}, "plistid = ? AND songid = ?",
                new String[]{String.valueOf(listId), String.valueOf(songId)}, null);
        if (c == null) {
            return false;
        }
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** The values of a row that puts the song (with its cloud file id and order weight) in the list. */
    public static ContentValues buildSongValues(int listId, long musicId, long cloudFileId, int weight) {
        ContentValues values = new ContentValues();
        long now = System.currentTimeMillis();
        values.put("plistid", listId);
        values.put("songid", musicId);
        values.put("cloudfid", cloudFileId);
        values.put("cloudfileorderweight", weight);
        values.put("addtime", now);
        values.put("updatetime", now);
        return values;
    }

    /** The insert of buildSongValues' row, for applyBatch. */
    public static ContentProviderOperation buildInsertOperation(int listId, long musicId, long cloudFileId, int weight) {
        return ContentProviderOperation.newInsert(PlaylistSongTable.playlistSongUri)
                .withValues(buildSongValues(listId, musicId, cloudFileId, weight)).build();
    }

    /** Runs the operations on the app's database provider in one batch; null when the batch failed. */
    public static ContentProviderResult[] applyBatch(Context context, ArrayList<ContentProviderOperation> ops) {
        try {
            return context.getContentResolver().applyBatch(DatabaseContract.AUTHORITY, ops);
        } catch (RemoteException | OperationApplicationException e) {
            DebugLog.error(e);
            return null;
        }
    }

    /** The order weight of the list's row of the cloud file, 0 when the list doesn't hold it. */
    public static int getCloudWeight(int listId, long cloudFileId) {
        Cursor c = resolver().query(PlaylistSongTable.playlistSongUri, new String[]{"cloudfileorderweight"},
                "plistid = ? AND cloudfid = ?", new String[]{String.valueOf(listId), String.valueOf(cloudFileId)}, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public static List<CloudMusicItem> getSongsByListId(int listId, String source) {
        return getPlaylistSongs(listId, source);
    }

    public static List<CloudMusicItem> getSongs(int listId, String source) {
        return getPlaylistSongs(listId, source);
    }

    /** The songs of the list in their order, each with its stored song (as fillSongInfo gives it). */
    public static List<CloudMusicItem> querySongs(int listId, String source) {
        List<CloudMusicItem> songs = getPlaylistSongs(listId, source);
        fillSongInfo(songs);
        return songs;
    }

    /**
     * Gives each row its stored song (by the row's song id), so that the row plays and shows as that
     * song; rows whose song is not stored are dropped from the list.
     */
    public static void fillSongInfo(List<CloudMusicItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        long[] ids = new long[items.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = items.get(i).getSongId();
        }
        java.util.Map<Long, com.zaltatro.android.common.entity.KGMusic> songs = com.zaltatro.framework.database.KGMusicDao.getKGMusicByIds(ids);
        for (java.util.Iterator<CloudMusicItem> it = items.iterator(); it.hasNext(); ) {
            CloudMusicItem item = it.next();
            com.zaltatro.android.common.entity.KGMusic song = songs.get(item.getSongId());
            if (song == null) {
                it.remove();
            } else {
                item.setMusic(song);
            }
        }
    }

    /** The songs of the list in their order, each marked with the source it is played from. */
    public static List<CloudMusicItem> getPlaylistSongs(int listId, String source) {
        return querySongRows("plistid = ?", new String[]{String.valueOf(listId)}, listId, source);
    }

    /** The first limit songs of the list in their order (all of them for a limit below 1), each with its stored song. */
    public static List<CloudMusicItem> getPlaylistSongs(int listId, String source, int limit) {
        List<CloudMusicItem> songs = querySongs(listId, source);
        if (limit > 0 && songs.size() > limit) {
            return new ArrayList<CloudMusicItem>(songs.subList(0, limit));
        }
        return songs;
    }

    /**
     * The list's rows of the given songs (by song id), in the list's order; with filterCloud the
     * songs that are in the cloud (a cloud file id) are left out.
     */
    public static List<CloudMusicItem> getSongsByIds(int listId, long[] songIds, boolean filterCloud) {
        if (songIds == null || songIds.length == 0) {
            return new ArrayList<CloudMusicItem>();
        }
        StringBuilder selection = new StringBuilder("plistid = ? AND songid IN (");
        String[] args = new String[songIds.length + 1];
        args[0] = String.valueOf(listId);
        for (int i = 0; i < songIds.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i + 1] = String.valueOf(songIds[i]);
        }
        selection.append(")");
        if (filterCloud) {
            selection.append(" AND (cloudfid IS NULL OR cloudfid <= 0)");
        }
        return querySongRows(selection.toString(), args, listId, null);
    }

    /**
     * The list's rows of the given songs (by song id), in the list's order, each marked with the
     * source it is played from.
     */
    public static List<CloudMusicItem> queryCloudItems(int listId, List<Integer> songIds, String source) {
        if (songIds == null || songIds.isEmpty()) {
            return new ArrayList<CloudMusicItem>();
        }
        StringBuilder selection = new StringBuilder("plistid = ? AND songid IN (");
        String[] args = new String[songIds.size() + 1];
        args[0] = String.valueOf(listId);
        for (int i = 0; i < songIds.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i + 1] = String.valueOf(songIds.get(i));
        }
        selection.append(")");
        return querySongRows(selection.toString(), args, listId, source);
    }

    /** Of the given mix ids, the ones that the list holds, each with the id of its row. */
    public static java.util.HashMap<Long, Long> queryExistingMixIds(int listId, List<Long> mixIds) {
        java.util.HashMap<Long, Long> existing = new java.util.HashMap<Long, Long>();
        if (mixIds == null || mixIds.isEmpty()) {
            return existing;
        }
        StringBuilder selection = new StringBuilder("plistid = ? AND mix_id IN (");
        String[] args = new String[mixIds.size() + 1];
        args[0] = String.valueOf(listId);
        for (int i = 0; i < mixIds.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i + 1] = String.valueOf(mixIds.get(i));
        }
        selection.append(")");
        Cursor c = resolver().query(PlaylistSongTable.playlistSongUri, new String[]{"mix_id", "_id"},
                selection.toString(), args, null);
        if (c == null) {
            return existing;
        }
        try {
            while (c.moveToNext()) {
                existing.put(c.getLong(0), c.getLong(1));
            }
        } finally {
            c.close();
        }
        return existing;
    }

    /**
     * The cloud file id of the list's first song (the one its cover shows): a song at or past it
     * changes the cover when it goes. Integer.MAX_VALUE for a list without cloud songs.
     */
    public static int getStartId(int listId) {
        Cursor c = resolver().query(PlaylistSongTable.playlistSongUri, new String[]{"cloudfid"},
                "plistid = ? AND cloudfid > 0", new String[]{String.valueOf(listId)},
                "cloudfileorderweight ASC, _id ASC");
        if (c == null) {
            return Integer.MAX_VALUE;
        }
        try {
            return c.moveToFirst() ? c.getInt(0) : Integer.MAX_VALUE;
        } finally {
            c.close();
        }
    }

    /**
     * Removes songs from the list: the ones only on the device by their song id, the ones in the
     * cloud by their cloud file id; returns how many rows went.
     */
    public static int deleteSongs(int listId, List<Long> localSongIds, List<Long> cloudFileIds) {
        int count = 0;
        for (Long id : localSongIds) {
            count += resolver().delete(PlaylistSongTable.playlistSongUri, "plistid = ? AND songid = ?",
                    new String[]{String.valueOf(listId), String.valueOf(id)});
        }
        for (Long id : cloudFileIds) {
            count += resolver().delete(PlaylistSongTable.playlistSongUri, "plistid = ? AND cloudfid = ?",
                    new String[]{String.valueOf(listId), String.valueOf(id)});
        }
        return count;
    }

    private static List<CloudMusicItem> querySongRows(String selection, String[] args, int listId, String source) {
        List<CloudMusicItem> songs = new ArrayList<CloudMusicItem>();
        Cursor c = resolver().query(PlaylistSongTable.playlistSongUri, null, selection, args,
                "cloudfileorderweight ASC, _id ASC");
        if (c == null) {
            return songs;
        }
        try {
            while (c.moveToNext()) {
                CloudMusicItem item = new CloudMusicItem(source);
                item.setPlaylistSongId(c.getLong(c.getColumnIndexOrThrow("_id")));
                item.setPlaylistId(listId);
                item.setSongId(c.getLong(c.getColumnIndexOrThrow("songid")));
                item.setMusicId(c.getLong(c.getColumnIndexOrThrow("songid")));
                item.setMixId(c.getLong(c.getColumnIndexOrThrow("mix_id")));
                item.setFileId(c.getInt(c.getColumnIndexOrThrow("cloudfid")));
                item.setWeight(c.getInt(c.getColumnIndexOrThrow("cloudfileorderweight")));
                item.setAddTime(c.getLong(c.getColumnIndexOrThrow("addtime")));
                item.setAlbumName(c.getString(c.getColumnIndexOrThrow("album_name")));
                songs.add(item);
            }
        } finally {
            c.close();
        }
        return songs;
    }

    /**
     * The songs of list playlistId in an older database (the cursor's rows of kugou_playlist_songs),
     * each marked with the source; the cursor is closed.
     */
    public static List<KGSong> getSongsFromCursor(Cursor c, long playlistId, String source) {
        return KGSongDao.getSimpleKGSongListForCursor(c, source);
    }

    /** Removes the given songs (by their local song id, as queryCloudItems finds them) from the list; returns how many went. */
    public static int deleteSongs(long listId, List<Long> songIds) {
        int count = 0;
        for (Long id : songIds) {
            count += resolver().delete(PlaylistSongTable.playlistSongUri, "plistid = ? AND songid = ?",
                    new String[]{String.valueOf(listId), String.valueOf(id)});
        }
        return count;
    }

    public static int deleteAllSongs(long listId) {
        return resolver().delete(PlaylistSongTable.playlistSongUri, "plistid = ?",
                new String[]{String.valueOf(listId)});
    }

    /**
     * Removes the song (by its mix id) from the list; returns the cloud file id that the row had
     * (so that the server can be told), 0 when the list didn't hold the song.
     */
    public static int deleteSong(long mixId, int listId) {
        String selection = "plistid = ? AND mix_id = ?";
        String[] args = {String.valueOf(listId), String.valueOf(mixId)};
        Cursor c = resolver().query(PlaylistSongTable.playlistSongUri, new String[]{"cloudfid"}, selection, args, null);
        if (c == null) {
            return 0;
        }
        int cloudFileId = 0;
        try {
            if (!c.moveToFirst()) {
                return 0;
            }
            cloudFileId = c.getInt(0);
        } finally {
            c.close();
        }
        resolver().delete(PlaylistSongTable.playlistSongUri, selection, args);
        return cloudFileId;
    }

    /** The songs of the list that the user holds (every row of the list: it is the user's). */
    public static List<CloudMusicItem> getPlaylistSongs(int listId, long userId, String source) {
        return getPlaylistSongs(listId, source);
    }

    /** Adds the user to the ids (comma separated) of the users that each song's row was synced with. */
    public static int updateSongUserIds(List<CloudMusicItem> songs, long userId) {
        String user = String.valueOf(userId);
        int count = 0;
        for (CloudMusicItem song : songs) {
            String[] args = {String.valueOf(song.getPlaylistSongId())};
            Cursor c = resolver().query(PlaylistSongTable.playlistSongUri, new String[]{"song_sync_user_ids"}, "_id = ?", args, null);
            if (c == null) {
                continue;
            }
            String ids;
            try {
                if (!c.moveToFirst()) {
                    continue;
                }
                ids = c.getString(0);
            } finally {
                c.close();
            }
            if (ids != null && java.util.Arrays.asList(ids.split(",")).contains(user)) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("song_sync_user_ids", ids == null || ids.isEmpty() ? user : ids + "," + user);
            count += resolver().update(PlaylistSongTable.playlistSongUri, values, "_id = ?", args);
        }
        return count;
    }
}
