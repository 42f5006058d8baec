package com.zaltatro.framework.database.program2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.android.common.entity.SongItem2;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/** The long-audio programs played lately, in the program_recentplay table. */
public class PlaylistDao {
    /**
     * Records that the song's file was played now for the current user; the play source goes to
     * list_id when it is a number. Returns the new row id, or -1.
     */
    public static long insertRecord(long songId, long fileId, String playlistId) {
        ContentValues values = new ContentValues();
        values.put("songid", songId);
        values.put("fileid", fileId);
        values.put("lastplaytime", System.currentTimeMillis());
        values.put("user_id", UserPrefs.getValidUserId());
        try {
            values.put("list_id", Long.parseLong(playlistId));
        } catch (NumberFormatException | NullPointerException ignored) {
        }
        try {
            Uri uri = KGCommonApplication.getContext().getContentResolver().insert(ProgramRecentPlayTable.CONTENT_URI, values);
            return uri == null ? -1 : ContentUris.parseId(uri);
        } catch (Exception e) {
            DebugLog.e("ProgramPlaylistDao", "insertRecord: " + e);
            return -1;
        }
    }

    /**
     * The user's programs played lately, the latest first: at most limit of them (all when limit
     * is 0 or less), of the one program listId when it is given. Each comes as a SongItem2: the
     * program id in total, its name in title, its cover in author, its count of audios in quality,
     * its fee type in rating, its special tag in version and the time it was played in addTime.
     */
    public static List<SongItem2> queryList(long userId, int limit, Integer listId) {
        List<SongItem2> items = new ArrayList<>();
        String where = "user_id = ?";
        String[] args = new String[]{String.valueOf(userId)};
        if (listId != null) {
            where += " AND list_id = ?";
            args = new String[]{String.valueOf(userId), String.valueOf(listId)};
        }
        Cursor cursor = null;
        try {
            cursor = resolver().query(ProgramRecentPlayTable.CONTENT_URI, null, where, args, "lastplaytime DESC");
            while (cursor != null && cursor.moveToNext() && (limit <= 0 || items.size() < limit)) {
                SongItem2 item = new SongItem2();
                item.setTotal(cursor.getInt(cursor.getColumnIndexOrThrow("list_id")));
                item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("list_name")));
                item.setAuthor(cursor.getString(cursor.getColumnIndexOrThrow("list_img")));
                item.setQuality(cursor.getInt(cursor.getColumnIndexOrThrow("list_count")));
                item.setRating(cursor.getInt(cursor.getColumnIndexOrThrow("fee_type")));
                item.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("special_tag")));
                item.setAddTime(cursor.getLong(cursor.getColumnIndexOrThrow("lastplaytime")));
                items.add(item);
            }
        } catch (Exception e) {
            DebugLog.e("ProgramPlaylistDao", "queryList: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Records the program as played now in its user's list (the current user when it names none):
     * the row of the same program is brought up to date, or a new one is added. Returns how many
     * rows were written.
     */
    public static int save(SongItem2 item) {
        if (item == null) {
            return 0;
        }
        long userId = item.getUserId() > 0 ? item.getUserId() : UserPrefs.getValidUserId();
        ContentValues values = new ContentValues();
        values.put("list_id", item.getTotal());
        values.put("list_name", item.getTitle());
        values.put("list_img", item.getAuthor());
        values.put("list_count", item.getQuality());
        values.put("fee_type", item.getRating());
        values.put("special_tag", item.getVersion());
        values.put("lastplaytime", item.getAddTime() > 0 ? item.getAddTime() : System.currentTimeMillis());
        values.put("user_id", userId);
        try {
            int updated = resolver().update(ProgramRecentPlayTable.CONTENT_URI, values, "user_id = ? AND list_id = ?",
                    new String[]{String.valueOf(userId), String.valueOf(item.getTotal())});
            if (updated > 0) {
                return updated;
            }
            return resolver().insert(ProgramRecentPlayTable.CONTENT_URI, values) == null ? 0 : 1;
        } catch (Exception e) {
            DebugLog.e("ProgramPlaylistDao", "save: " + e);
            return 0;
        }
    }

    /** Saves each of the programs as save does; returns how many rows were written. */
    public static int saveSongs(List<SongItem2> items) {
        int written = 0;
        if (items != null) {
            for (SongItem2 item : items) {
                written += save(item);
            }
        }
        return written;
    }

    /** How many programs the current user played lately. */
    public static int getCount() {
        Cursor cursor = null;
        try {
            cursor = resolver().query(ProgramRecentPlayTable.CONTENT_URI, new String[]{"_id"}, "user_id = ?",
                    new String[]{String.valueOf(UserPrefs.getValidUserId())}, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            DebugLog.e("ProgramPlaylistDao", "getCount: " + e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Forgets the programs that the current user played; returns how many went. */
    public static int clearAll() {
        try {
            return resolver().delete(ProgramRecentPlayTable.CONTENT_URI, "user_id = ?",
                    new String[]{String.valueOf(UserPrefs.getValidUserId())});
        } catch (Exception e) {
            DebugLog.e("ProgramPlaylistDao", "clearAll: " + e);
            return 0;
        }
    }

    /**
     * Keeps only the latest row of each user's program; returns how many rows went, or -1 when
     * the table could not be cleaned.
     */
    public static int deleteDuplicateRecords() {
        try {
            return resolver().delete(ProgramRecentPlayTable.CONTENT_URI,
                    "_id NOT IN (SELECT MAX(_id) FROM " + ProgramRecentPlayTable.TABLE_NAME + " GROUP BY user_id, list_id)", null);
        } catch (Exception e) {
            DebugLog.e("ProgramPlaylistDao", "deleteDuplicateRecords: " + e);
            return -1;
        }
    }

    private static ContentResolver resolver() {
        return KGCommonApplication.getContext().getContentResolver();
    }
}
