package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.avatar.entity.AvatarAlbumEntity;

/**
 * Looks up the album of a song in the main database: the localalbum table by album id, or the
 * album columns of the song's kugou_songs row (album_id, albumName, artistName, icon) by the song's
 * hash, name, mix id or audio id. Each lookup returns null when no row with a positive album id or
 * an album name is found.
 */
public class AlbumEntityDao {
    private static final String TAG = "AlbumEntityDao";
    private static final String[] SONG_ALBUM_COLUMNS = {"album_id", "albumName", "artistName", "icon"};
    private static final String[] ALBUM_COLUMNS = {"albumid", "albumname", "albumartist", "albumicon"};

    /** The album by its id, from the localalbum table. */
    public static AvatarAlbumEntity getAlbum(int albumId) {
        if (albumId <= 0) {
            return null;
        }
        return first(LocalAlbumTable.CONTENT_URI, ALBUM_COLUMNS, "albumid = ?",
                new String[]{String.valueOf(albumId)});
    }

    /** The album of the song with this display name and hash; a positive mix id narrows the row. */
    public static AvatarAlbumEntity getAlbum(String displayName, String hash, long mixId) {
        if (TextUtils.isEmpty(hash)) {
            return null;
        }
        AvatarAlbumEntity entity = null;
        if (mixId > 0) {
            entity = songAlbum(TableNames.getHashColumn() + " = ? AND mix_id = ?",
                    new String[]{hash, String.valueOf(mixId)});
        }
        if (entity == null && !TextUtils.isEmpty(displayName)) {
            entity = songAlbum(TableNames.getHashColumn() + " = ? AND display_name = ?",
                    new String[]{hash, displayName});
        }
        return entity != null ? entity : songAlbum(TableNames.getHashColumn() + " = ?", new String[]{hash});
    }

    public static AvatarAlbumEntity findAlbumEntity(String fileName, String hash, long mixId) {
        return getAlbum(fileName, hash, mixId);
    }

    /** The album of the song with this display name and hash; a positive duration narrows the row. */
    public static AvatarAlbumEntity findAlbum(String displayName, String hash, long duration) {
        if (TextUtils.isEmpty(hash)) {
            return null;
        }
        AvatarAlbumEntity entity = null;
        if (duration > 0) {
            entity = songAlbum(TableNames.getHashColumn() + " = ? AND duration = ?",
                    new String[]{hash, String.valueOf(duration)});
        }
        return entity != null ? entity : getAlbum(displayName, hash, 0);
    }

    public static AvatarAlbumEntity queryById(int albumId) {
        return getAlbum(albumId);
    }

    public static AvatarAlbumEntity queryByAlbumId(int albumId) {
        return getAlbum(albumId);
    }

    /** The album of the song with this audio id. */
    public static AvatarAlbumEntity query(int audioId) {
        if (audioId <= 0) {
            return null;
        }
        return songAlbum("audio_id = ?", new String[]{String.valueOf(audioId)});
    }

    /** The album of the song with this hash; the display name and singer narrow the row. */
    public static AvatarAlbumEntity query(String hash, String displayName, String singerName) {
        if (TextUtils.isEmpty(hash)) {
            return null;
        }
        AvatarAlbumEntity entity = null;
        if (!TextUtils.isEmpty(singerName)) {
            entity = songAlbum(TableNames.getHashColumn() + " = ? AND artistName = ?", new String[]{hash, singerName});
        }
        return entity != null ? entity : getAlbum(displayName, hash, 0);
    }

    /** The album of the song with this row id (music id), else by hash, else by audio id. */
    public static AvatarAlbumEntity queryByMusic(long musicId, String hash, long audioId) {
        AvatarAlbumEntity entity = null;
        if (musicId > 0) {
            entity = songAlbum("_id = ?", new String[]{String.valueOf(musicId)});
        }
        if (entity == null) {
            entity = getAlbum(null, hash, 0);
        }
        if (entity == null && audioId > 0 && audioId <= Integer.MAX_VALUE) {
            entity = query((int) audioId);
        }
        return entity;
    }

    /** The album of the song with this hash and name, else by its song id. */
    public static AvatarAlbumEntity queryByMusic(String hash, String songName, long songId) {
        AvatarAlbumEntity entity = null;
        if (!TextUtils.isEmpty(hash) && !TextUtils.isEmpty(songName)) {
            entity = songAlbum(TableNames.getHashColumn() + " = ? AND trackName = ?", new String[]{hash, songName});
        }
        if (entity == null) {
            entity = getAlbum(null, hash, 0);
        }
        if (entity == null && songId > 0) {
            entity = songAlbum("sid = ?", new String[]{String.valueOf(songId)});
        }
        return entity;
    }

    private static AvatarAlbumEntity songAlbum(String selection, String[] args) {
        AvatarAlbumEntity entity = first(KGMusicDao.songsUri, SONG_ALBUM_COLUMNS, selection, args);
        if (entity != null && entity.getAlbumId() > 0) {
            // The album row, when there is one, holds the fuller record (cover, singer).
            AvatarAlbumEntity album = getAlbum(entity.getAlbumId());
            if (album != null) {
                return album;
            }
        }
        return entity;
    }

    private static AvatarAlbumEntity first(android.net.Uri uri, String[] columns, String selection, String[] args) {
        Cursor cursor = null;
        try {
            ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
            cursor = resolver.query(uri, columns, selection, args, null);
            while (cursor != null && cursor.moveToNext()) {
                AvatarAlbumEntity entity = new AvatarAlbumEntity();
                entity.setAlbumId(cursor.getInt(0));
                entity.setAlbumName(cursor.getString(1));
                entity.setSingerName(cursor.getString(2));
                entity.setImageUrl(cursor.getString(3));
                if (entity.getAlbumId() > 0 || !TextUtils.isEmpty(entity.getAlbumName())) {
                    return entity;
                }
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "album lookup failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
