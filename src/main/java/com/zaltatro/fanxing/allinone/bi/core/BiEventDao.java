/*
 * Treats one table of BiDBHelper's database as a queue. loadBatch packs up to maxEvents of the
 * oldest rows, in _id order, into one JSON array text and returns it with the last row's _id and
 * created_at. Passing that _id to cleanupEvents deletes every row up to it, skipped rows included,
 * and returns how many rows remain. Database failures come back as null, 0 or -1 rather than as
 * exceptions.
 */
package com.zaltatro.fanxing.allinone.bi.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BiEventDao {
    private final Context context;
    private final File databaseFile;
    private final BiDBHelper dbHelper;
    /**
     * Queries and deletes use this name, while BiDBHelper only creates events, so it must name a
     * table that exists in that database.
     */
    public final String tableName;

    public BiEventDao(Context context, String tableName) {
        this.context = context;
        this.databaseFile = context.getDatabasePath("fanxingevents.db");
        this.tableName = tableName;
        this.dbHelper = new BiDBHelper(context);
    }

    /**
     * Returns the number of rows left, or -1 when the count query failed. SQLite compares last_id
     * numerically against the INTEGER _id, so "5" removes ids 1 to 5. A failed delete is
     * swallowed, and the count then includes the rows that were not deleted.
     */
    public int cleanupEvents(String last_id) {
        Cursor cursor = null;
        int i = -1;
        try {
            deleteRows("_id <= ?", new String[]{last_id});
            cursor = queryRows(null, null, null, null);
            if (cursor != null) {
                i = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        BiLog.debug("BiDao", "cleanupEvents: last_id " + last_id + " ; left count " + i);
        return i;
    }

    public String[] loadBatch(int maxEvents) {
        String lastId = null;
        String lastCreatedAt = null;
        String data = null;
        Cursor cursor = null;
        try {
            // The batch is ordered by _id, the same key callers delete by, so deleting up to
            // lastId removes exactly this batch.
            cursor = queryRows(null, null, null, "_id ASC LIMIT " + String.valueOf(maxEvents));
            JSONArray array = new JSONArray();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Only the final row's id and created_at are kept, even when that row's data
                    // is skipped, so cleanup still covers that row.
                    if (cursor.isLast()) {
                        lastId = cursor.getString(cursor.getColumnIndex("_id"));
                        lastCreatedAt = cursor.getString(cursor.getColumnIndex("created_at"));
                    }
                    try {
                        String string = cursor.getString(cursor.getColumnIndex("data"));
                        if (!TextUtils.isEmpty(string)) {
                            // A row may end with a tab and the hash of its JSON; rows whose hash does not match are skipped
                            int lastIndexOf = string.lastIndexOf("\t");
                            JSONObject jSONObject = null;
                            if (lastIndexOf > -1) {
                                // For "{}\t3938", the part after the tab is "3938" and
                                // "{}".hashCode() is 123*31+125 = 3938, so the object is kept;
                                // "{}\t1" is dropped.
                                String replaceFirst = string.substring(lastIndexOf).replaceFirst("\t", "");
                                String substring = string.substring(0, lastIndexOf);
                                if (!TextUtils.isEmpty(substring) && !TextUtils.isEmpty(replaceFirst) && replaceFirst.equals(String.valueOf(substring.hashCode()))) {
                                    jSONObject = new JSONObject(substring);
                                }
                            } else {
                                // Without a tab the whole text must be a JSON object; otherwise a
                                // JSONException skips the row.
                                jSONObject = new JSONObject(string);
                            }
                            if (jSONObject != null) {
                                array.put(jSONObject);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
                // When no row of the batch parses, data stays null, the method returns null and
                // those rows remain in the table.
                if (array.length() > 0) {
                    data = array.toString();
                }
            }
        } catch (SQLiteException e2) {
            Log.i("BiDao", "Could not pull records out of database " + this.tableName + ". Waiting to send.", e2);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return (lastId == null || data == null) ? null : new String[]{lastId, data, lastCreatedAt};
    }

    private int deleteRows(String whereClause, String[] whereArgs) {
        int i = 0;
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            if (writableDatabase.isOpen()) {
                i = writableDatabase.delete(this.tableName, whereClause, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Returns null when the database cannot be opened or the query throws; callers own any
     * returned cursor and must close it.
     */
    private Cursor queryRows(String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
            if (readableDatabase.isOpen()) {
                cursor = readableDatabase.query(this.tableName, columns, selection, selectionArgs, null, null, sortOrder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }
}
