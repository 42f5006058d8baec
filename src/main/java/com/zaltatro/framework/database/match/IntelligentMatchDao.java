/*
 * Stores and reads the link between a local music row and the artist, track name, mix id and file
 * id it was matched to, all through the app's content resolver on the intelligent_match table.
 * Writes go through buildValues, which leaves out non-positive ids and empty strings. Reads go
 * through readMatchList or readMatchMap, which turn each cursor row into a LocalMusicMatch.
 * saveMatch and saveAll build an update-or-insert and a delete-then-insert on top of the
 * single-row and batch methods. Most failures are caught and logged, so callers see false, null or
 * an empty result instead of an exception.
 */
package com.zaltatro.framework.database.match;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.android.mymusic.localmusic.match.LocalMusicMatch;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.batch.BatchDbUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 智能匹配信息的增删改查
 *
 */
public class IntelligentMatchDao {

    /**
     * Returns true as soon as the insert call returns without throwing; the returned Uri is not
     * checked, so true does not confirm a new row id.
     */
    public static boolean insertMatch(LocalMusicMatch item) {
        boolean result = false;
        try {
            ContentValues values = buildValues(item);
            KGCommonApplication.getContext().getContentResolver().insert(IntelligentMatchTable.contentUri, values);
            result = true;
        } catch (Exception e) {
            DebugLog.e(e);
        }

        return result;
    }

    public static void insertAll(List<LocalMusicMatch> imuc) {
        try {
            // The array matches the list one-to-one; a null list throws inside the try and is only
            // printed, so nothing is inserted.
            ContentValues[] values = new ContentValues[imuc.size()];
            for (int i = 0; i < values.length; i++) {
                LocalMusicMatch item = imuc.get(i);
                ContentValues cv = buildValues(item);
                values[i] = cv;
            }

            // All rows go to the provider in one bulkInsert call on the table's content Uri.
            KGCommonApplication.getContext().getContentResolver().bulkInsert(IntelligentMatchTable.contentUri, values);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static List<LocalMusicMatch> queryAllMatches() {
        ContentResolver cr = KGCommonApplication.getContext().getContentResolver();
        // The whole select statement is sent as the selection argument of the join Uri. It pairs
        // each match row with the localmusic row that has the same mix id and local music id, and
        // with the file row whose fileid equals the stored file id. Because these equalities sit
        // in the WHERE clause, a match whose file or localmusic row no longer exists produces no
        // result row, just as with an inner join.
        String selection = " select "
                + IntelligentMatchTable.TABLE + "." + IntelligentMatchTable.COLUMN_MATCH_ARTIST_NAME + " , "
                + IntelligentMatchTable.TABLE + "." + IntelligentMatchTable.COLUMN_MATCH_TRACKER_NAME + " , "
                + IntelligentMatchTable.TABLE + "." + IntelligentMatchTable.COLUMN_LOCAL_MUSIC_ID + " , "
                + IntelligentMatchTable.TABLE + "." + IntelligentMatchTable.COLUMN_MATCH_MIX_ID + " , "
                + IntelligentMatchTable.TABLE + "." + IntelligentMatchTable.COLUMN_FILE_ID + " , "
                + "file" + "." + "filepath" + " , "
                + "file" + "." + "singer" + " , "
                + "file" + "." + "songname" + " , "
                + "file" + "." + "filepath"
                + " from "
                +
                IntelligentMatchTable.TABLE +
                " left join "
                + "file"
                + " left join "
                + "localmusic"
                + " where "
                + "localmusic" + "." + "mix_id" + " = " + IntelligentMatchTable.TABLE + "." + IntelligentMatchTable.COLUMN_MATCH_MIX_ID
                + " and "
                + "localmusic" + "." + "_id" + " = " + IntelligentMatchTable.TABLE + "." + IntelligentMatchTable.COLUMN_LOCAL_MUSIC_ID
                +
                " and "
                + IntelligentMatchTable.TABLE + "." + IntelligentMatchTable.COLUMN_FILE_ID + " = " + "file" + "." + "fileid";

        Cursor c = null;
        try {
            c = cr.query(IntelligentMatchTable.joinUri, null, selection, null, null);
            // Passing true makes readMatchList also copy the file path, singer and song name
            // columns into each item.
            return readMatchList(c, true);
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            CursorUtils.close(c);
        }
        // Null comes back only when the query or cursor handling throws; a table with no matching
        // rows gives an empty list.
        return null;
    }

    public static Map<Long, LocalMusicMatch> queryLocalMusicMap() {
        ContentResolver cr = KGCommonApplication.getContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(IntelligentMatchTable.contentUri, null, null, null, null);

            // Keyed by local music id; when two rows share an id, the later row in cursor order
            // replaces the earlier one.
            return readMatchMap(cursor);
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            CursorUtils.close(cursor);
        }
        return null;
    }

    /**
     * Only the local music id of each item is used; the item's other fields do not narrow the
     * delete.
     */
    public static void deleteByLocalMusic(List<LocalMusicMatch> delteAbles) {
        List<Long> deleteIds = new ArrayList<>();
        for (int i = 0; i < delteAbles.size(); i++) {
            LocalMusicMatch item = delteAbles.get(i);
            deleteIds.add(item.getLocalMusicId());
        }
        deleteByLocalMusicIds(deleteIds);
    }

    public static void deleteByLocalMusicIds(List<Long> deleteables) {
        StringBuilder whereClause = new StringBuilder(IntelligentMatchTable.COLUMN_LOCAL_MUSIC_ID);
        whereClause.append(" = ? ");
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (int i = 0; i < deleteables.size(); i++) {
                Long id = deleteables.get(i);
                // Each id becomes its own delete operation with a bound argument, and all of them
                // are applied as one batch through BatchDbUtils; an empty list yields an empty
                // batch.
                operations.add(ContentProviderOperation.newDelete(IntelligentMatchTable.contentUri)
                        .withSelection(whereClause.toString(), new String[]{String.valueOf(id)}).build());
            }
            BatchDbUtils.applyBatch(KGCommonApplication.getContext(), operations);

        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * 删除本地音乐id列表使用fileid
     */
    public static void deleteByFileIds(List<Long> deleteables) {
        // Works like deleteByLocalMusicIds but matches on the stored file id instead of the local
        // music id.
        StringBuilder whereClause = new StringBuilder(IntelligentMatchTable.COLUMN_FILE_ID);
        whereClause.append(" = ? ");

        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (int i = 0; i < deleteables.size(); i++) {
                Long id = deleteables.get(i);
                operations.add(ContentProviderOperation.newDelete(IntelligentMatchTable.contentUri)
                        .withSelection(whereClause.toString(), new String[]{String.valueOf(id)}).build());
            }
            BatchDbUtils.applyBatch(KGCommonApplication.getContext(), operations);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    public static LocalMusicMatch queryByLocalMusicId(long id) {
        ContentResolver cr = KGCommonApplication.getContext().getContentResolver();
        StringBuilder where = new StringBuilder(IntelligentMatchTable.COLUMN_LOCAL_MUSIC_ID);
        where.append(" = ? ");
        Cursor c = null;
        List<LocalMusicMatch> list = null;
        try {
            c = cr.query(IntelligentMatchTable.contentUri, null, where.toString(), new String[]{String.valueOf(id)}, null);

            // The table does not make local music ids unique, so several rows can match; only the
            // first row the cursor returns is used.
            list = readMatches(c);
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            CursorUtils.close(c);
        }

        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    public static boolean deleteByLocalMusicId(long localMusicId) {
        ContentResolver cr = KGCommonApplication.getContext().getContentResolver();
        StringBuilder where = new StringBuilder(IntelligentMatchTable.COLUMN_LOCAL_MUSIC_ID);
        where.append(" = ? ");
        int count = 0;
        try {
            count = cr.delete(IntelligentMatchTable.contentUri, where.toString(), new String[]{String.valueOf(localMusicId)});
        } catch (Exception e) {
            DebugLog.e(e);
        }

        // True when at least one row was removed, false when none matched or the delete threw.
        return count > 0 ? true : false;

    }

    public static boolean updateByLocalMusicId(long localMusicId, long fileId, long newMusicId) {
        int count = 0;
        try {
            ContentValues values = new ContentValues();
            // Only positive ids are written, so passing 0 for newMusicId or fileId leaves that
            // column as it was. Example: updateByLocalMusicId(7, 42, 0) sets the file id to 42 on
            // every row with local id 7 and keeps their local id.
            if (newMusicId > 0) {
                values.put(IntelligentMatchTable.COLUMN_LOCAL_MUSIC_ID, newMusicId);
            }

            if (fileId > 0) {
                values.put(IntelligentMatchTable.COLUMN_FILE_ID, fileId);
            }
            count = KGCommonApplication.getContext().getContentResolver().update(IntelligentMatchTable.contentUri, values, IntelligentMatchTable.COLUMN_LOCAL_MUSIC_ID + " = ?", new String[]{String.valueOf(localMusicId)});
        } catch (Exception e) {
            DebugLog.e(e);
        }

        return count > 0 ? true : false;
    }

    public static boolean updateMatch(LocalMusicMatch item) {
        int count = 0;
        // buildValues runs before the try, so a null item throws to the caller instead of
        // returning false.
        ContentValues values = buildValues(item);
        try {
            // Rows are matched on the item's own local music id, so this method cannot move a row
            // to another local id.
            count = KGCommonApplication.getContext().getContentResolver().update(IntelligentMatchTable.contentUri, values, IntelligentMatchTable.COLUMN_LOCAL_MUSIC_ID + " = ?", new String[]{String.valueOf(item.getLocalMusicId())});
        } catch (Exception e) {
            DebugLog.e(e);
        }

        return count > 0 ? true : false;
    }

    public static boolean saveMatch(LocalMusicMatch item) {
        // 已存在的数据则更新，否则插入
        LocalMusicMatch m1 = queryByLocalMusicId(item.getLocalMusicId());
        if (m1 != null) {
            // Fields the item leaves at 0 or empty are not in the values, so the stored row keeps
            // its old values for them.
            return updateMatch(item);
        }
        return insertMatch(item);
    }

    /**
     * 先删除这些本地音乐对应的数据再插入
     */
    public static void saveAll(List<LocalMusicMatch> imucs) {
        // The delete has to come first: it clears every stored row for these local ids, so the
        // insert does not add new rows on top of old ones for the same ids.
        deleteByLocalMusic(imucs);
        insertAll(imucs);
    }

    /**
     * 构建ContentValues
     */
    private static ContentValues buildValues(LocalMusicMatch item) {
        // A field is written only when it carries a value: ids must be above 0 and strings
        // non-empty. On insert an omitted column stays NULL, and on update it keeps its stored
        // value. Example: an item with local id 5, artist "", mix id 0 and file id 9 yields only
        // the local id and file id columns.
        ContentValues values = new ContentValues();
        if (item.getLocalMusicId() > 0) {
            values.put(IntelligentMatchTable.COLUMN_LOCAL_MUSIC_ID, item.getLocalMusicId());
        }

        if (!TextUtils.isEmpty(item.getMatchArtistName())) {
            values.put(IntelligentMatchTable.COLUMN_MATCH_ARTIST_NAME, item.getMatchArtistName());
        }

        if (!TextUtils.isEmpty(item.getMatchTrackerName())) {
            values.put(IntelligentMatchTable.COLUMN_MATCH_TRACKER_NAME, item.getMatchTrackerName());
        }

        if (item.getMatchMixId() > 0) {
            values.put(IntelligentMatchTable.COLUMN_MATCH_MIX_ID, item.getMatchMixId());
        }

        if (item.getFileId() > 0) {
            values.put(IntelligentMatchTable.COLUMN_FILE_ID, item.getFileId());
        }

        return values;

    }

    private static List<LocalMusicMatch> readMatches(Cursor c) {
        return readMatchList(c, false);
    }

    /**
     * Used by both list queries. The cursor is walked from its first row until it is past the last
     * one. An empty cursor is already past the end after moveToFirst, which gives an empty list.
     * Columns are found by unqualified name, and a missing one throws; the catch logs it and the
     * items read so far are returned.
     */
    private static List<LocalMusicMatch> readMatchList(Cursor cursor, boolean joinQuery) {
        List<LocalMusicMatch> result = new ArrayList<>();
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    LocalMusicMatch item = new LocalMusicMatch();
                    item.setLocalMusicId(cursor.getLong(cursor.getColumnIndexOrThrow(IntelligentMatchTable.COLUMN_LOCAL_MUSIC_ID)));
                    item.setMatchArtistName(cursor.getString(cursor.getColumnIndexOrThrow(IntelligentMatchTable.COLUMN_MATCH_ARTIST_NAME)));
                    item.setMatchTrackerName(cursor.getString(cursor.getColumnIndexOrThrow(IntelligentMatchTable.COLUMN_MATCH_TRACKER_NAME)));
                    item.setMatchMixId(cursor.getLong(cursor.getColumnIndexOrThrow(IntelligentMatchTable.COLUMN_MATCH_MIX_ID)));
                    item.setFileId(cursor.getLong(cursor.getColumnIndexOrThrow(IntelligentMatchTable.COLUMN_FILE_ID)));
                    if (joinQuery) {
                        readFileInfo(item, cursor);
                    }
                    result.add(item);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }

        return result;
    }

    /**
     * Uses getColumnIndex rather than the throwing variant, so a cursor without these file columns
     * leaves the item's path, singer and song name unset instead of failing.
     */
    private static void readFileInfo(LocalMusicMatch item, Cursor cursor) {
        int idx = cursor.getColumnIndex("filepath");
        if (idx >= 0) {
            item.setFilePath(cursor.getString(idx));
        }

        idx = cursor.getColumnIndex("singer");
        if (idx >= 0) {
            item.setSinger(cursor.getString(idx));
        }

        idx = cursor.getColumnIndex("songname");
        if (idx >= 0) {
            item.setSongName(cursor.getString(idx));
        }

    }

    /**
     * Reads the same five columns as readMatchList but builds a map; if reading fails partway, the
     * entries already put are kept and returned.
     */
    private static Map<Long, LocalMusicMatch> readMatchMap(Cursor cursor) {
        Map<Long, LocalMusicMatch> result = new HashMap<>();
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    LocalMusicMatch item = new LocalMusicMatch();
                    item.setLocalMusicId(cursor.getLong(cursor.getColumnIndexOrThrow(IntelligentMatchTable.COLUMN_LOCAL_MUSIC_ID)));
                    item.setMatchArtistName(cursor.getString(cursor.getColumnIndexOrThrow(IntelligentMatchTable.COLUMN_MATCH_ARTIST_NAME)));
                    item.setMatchTrackerName(cursor.getString(cursor.getColumnIndexOrThrow(IntelligentMatchTable.COLUMN_MATCH_TRACKER_NAME)));
                    item.setMatchMixId(cursor.getLong(cursor.getColumnIndexOrThrow(IntelligentMatchTable.COLUMN_MATCH_MIX_ID)));
                    item.setFileId(cursor.getLong(cursor.getColumnIndexOrThrow(IntelligentMatchTable.COLUMN_FILE_ID)));
                    result.put(item.getLocalMusicId(), item);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }

        return result;
    }

}
