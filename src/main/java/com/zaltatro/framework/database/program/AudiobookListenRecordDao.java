/*
 * Keeps listening progress per audio in the audiobook_listen_records table through the
 * ContentResolver, matching rows by audio hash without regard to case. insertRecord adds a full
 * row, and updatePosition rewrites position and modified_date on every row with a given hash.
 * queryRecords reads rows newest modified_date first, and getRecord and getPosition take the first
 * of them. deleteDuplicateRecords and deleteOverflowRecords prune the table, the latter down to
 * the maxRecordCount newest rows using the cut-off date from getMaxRecordDate. Most failures are
 * logged and turned into empty lists, -1 or 0.
 */
package com.zaltatro.framework.database.program;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.AudiobookListenRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.query.CursorQueryHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class AudiobookListenRecordDao {
    /**
     * Row limit enforced by deleteOverflowRecords through getMaxRecordDate.
     */
    private static int maxRecordCount = 5000;

    public static void updatePosition(String audioHash, long position) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("position", Long.valueOf(position));
            // Refreshing modified_date puts this row first in queryRecords and keeps it out of the
            // oldest rows that deleteOverflowRecords removes.
            contentValues.put("modified_date", Long.valueOf(System.currentTimeMillis()));
            String where = buildHashSelection(audioHash);
            // No row is inserted: if no row has this hash, nothing changes, and a resolver failure
            // is only logged.
            KGCommonApplication.getContext().getContentResolver().update(AudiobookListenTable.tableClassUri, contentValues, where, null);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    public static long insertRecord(AudiobookListenRecord listenRecord) {
        long insertId = -1;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("audioid", Long.valueOf(listenRecord.getAudioId()));
            contentValues.put("audiohash", listenRecord.getAudioHash());
            contentValues.put("position", Long.valueOf(listenRecord.getPosition()));
            contentValues.put("duration", Long.valueOf(listenRecord.getDuration()));
            contentValues.put("modified_date", Long.valueOf(listenRecord.getModifiedDate()));
            // The id is read from the last path segment of the returned URI. A null URI leaves -1,
            // and a non-numeric segment makes parseId throw, which is caught and also leaves -1.
            // user_id is not written, so that column stays NULL.
            Uri uri = KGCommonApplication.getContext().getContentResolver().insert(AudiobookListenTable.tableClassUri, contentValues);
            if (uri != null) {
                insertId = ContentUris.parseId(uri);
            }
        } catch (Exception e2) {
            DebugLog.e(e2);
        }
        return insertId;
    }

    public static AudiobookListenRecord getRecord(String audioHash) {
        AudiobookListenRecord bean;
        List<AudiobookListenRecord> lastRecords = queryRecords(audioHash);
        // Rows arrive newest first, so this picks the most recent record for the hash, or null
        // when there is none.
        if (!CollectionUtils.isNotEmpty(lastRecords)) {
            bean = null;
        } else {
            bean = lastRecords.get(0);
        }
        return bean;
    }

    public static long getPosition(String audioHash) {
        AudiobookListenRecord bean = getRecord(audioHash);
        // A missing record and a stored position of zero or below both give 0.
        return bean != null && bean.getPosition() > 0L ? bean.getPosition() : 0L;
    }

    public static List<AudiobookListenRecord> queryRecords(String audioHash) {
        ArrayList<AudiobookListenRecord> items;
        // An empty or null hash returns an empty list without querying.
        if (TextUtils.isEmpty(audioHash)) {
            return new ArrayList<>();
        }
        Cursor cursor = null;
        try {
            cursor = CursorQueryHelper.query(KGCommonApplication.getContext(), AudiobookListenTable.tableClassUri, null, buildHashSelection(audioHash), null, "modified_date desc");
        } catch (Exception e) {
            DebugLog.e(e);
        }
        try {
            // If the query throws, cursor stays null and cursorToRecords returns an empty list.
            items = cursorToRecords(cursor);
        } catch (Exception e2) {
            DebugLog.e(e2);
            items = new ArrayList<>();
        }
        return items;
    }

    // Modified date of the record just past the retention limit, or 0 if the limit is not exceeded.
    private static long getMaxRecordDate() {
        Cursor cursor = null;
        long maxDate = 0;
        try {
            try {
                String[] columns = {"audiohash", "modified_date"};
                cursor = CursorQueryHelper.query(KGCommonApplication.getContext(), AudiobookListenTable.tableClassUri, columns, null, null, "modified_date desc");
                if (DebugLog.isDebug) {
                    DebugLog.log("AudiobookListenRecordDao", "getRecordsMaxCountDate.count:" + cursor.getCount());
                }
                // Example with 5003 rows sorted newest first: positions run from 0 to 5002, and
                // position 5000 is the 5001st newest row, whose date is returned. With 5000 rows
                // or fewer, 0 is returned. A null cursor throws on getCount, which is caught and
                // also yields 0.
                if (cursor.getCount() > maxRecordCount) {
                    cursor.moveToPosition(maxRecordCount);
                    maxDate = cursor.getLong(cursor.getColumnIndexOrThrow("modified_date"));
                    if (cursor != null) {
                        cursor.close();
                    }
                } else if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                DebugLog.e(e);
                if (cursor != null) {
                    cursor.close();
                }
            }
            return maxDate;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    public static int deleteDuplicateRecords() {
        StringBuilder buffer = new StringBuilder();
        // The subquery returns one rowid per audiohash group, and every row it does not name is
        // deleted. Grouping follows the column's NOCASE collation, so hashes that differ only in
        // case share a group. Exceptions are not caught, and the result is the number of rows
        // deleted.
        buffer.append("rowid NOT IN (SELECT rowid FROM ").append(AudiobookListenTable.tableName).append(" GROUP BY audiohash HAVING modified_date = MAX(modified_date))");
        String where = buffer.toString();
        return KGCommonApplication.getContext().getContentResolver().delete(AudiobookListenTable.tableClassUri, where, null);
    }

    public static void deleteOverflowRecords() {
        long recordDate = getMaxRecordDate();
        // 0 means the table holds no more than maxRecordCount rows, so nothing is deleted.
        if (recordDate <= 0) {
            return;
        }
        // Deleting on <= the cut-off date removes the boundary row and every older one. With 5003
        // rows this leaves the 5000 newest, or fewer if several rows share the cut-off date.
        String where = "modified_date <= " + recordDate;
        try {
            int count = KGCommonApplication.getContext().getContentResolver().delete(AudiobookListenTable.tableClassUri, where, null);
            if (DebugLog.isDebug) {
                DebugLog.log("AudiobookListenRecordDao", "deleteInvalidRecords.count:" + count);
            }
        } catch (Exception e) {
        }
    }

    private static String buildHashSelection(String audioHash) {
        StringBuilder selection = new StringBuilder();
        // sqlEscapeString wraps the value in quotes and doubles any inner single quote, so ab'c
        // becomes 'ab''c'. String.valueOf turns a null hash into the text "null". COLLATE NOCASE
        // makes the comparison ignore case.
        selection.append("audiohash =").append(DatabaseUtils.sqlEscapeString(String.valueOf(audioHash))).append(" COLLATE NOCASE ");
        String where = selection.toString();
        return where;
    }

    public static ArrayList<AudiobookListenRecord> cursorToRecords(Cursor cursor) {
        ArrayList<AudiobookListenRecord> rets = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            while (true) {
                if (!cursor.isAfterLast()) {
                    AudiobookListenRecord item = new AudiobookListenRecord();
                    item.setAudioId(cursor.getLong(cursor.getColumnIndexOrThrow("audioid")));
                    item.setAudioHash(cursor.getString(cursor.getColumnIndexOrThrow("audiohash")));
                    item.setPosition(cursor.getLong(cursor.getColumnIndexOrThrow("position")));
                    item.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
                    item.setModifiedDate(cursor.getLong(cursor.getColumnIndexOrThrow("modified_date")));
                    // userId is filled from UserPrefs.getValidUserId at read time, not from the
                    // row's user_id column, so every returned record carries the same current id.
                    item.setUserId(UserPrefs.getValidUserId());
                    rets.add(item);
                    cursor.moveToNext();
                } else {
                    // The cursor is closed once the last row is read, so the caller must not use
                    // it afterwards.
                    cursor.close();
                    break;
                }
            }
        }
        return rets;
    }
}
