package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.contract.ProviderContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The play records (table kugou_play_record of KugouStatisticalProvider): one row a play, with the
 * song's audio id, the kind of play (type), how long it was heard (duration) and the file id or
 * hash (ext1) and source (ext2) of the song.
 */
public class PlayRecordDao {
    private static Uri uri() {
        return ProviderContract.PlayRecords.statisticalUri;
    }

    /** Stores a play record and returns its id, or -1 when it could not be stored. */
    public static long insertRecord(long audioId, int type, long duration, String fileIdOrHash, String source) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("audioid", audioId);
        values.put("type", type);
        values.put("position", 0);
        values.put("duration", duration);
        values.put("ext1", fileIdOrHash);
        values.put("ext2", source);
        values.put("add_date", now);
        values.put("modified_date", now);
        Uri row = KGCommonApplication.getContext().getContentResolver().insert(uri(), values);
        return row == null ? -1 : ContentUris.parseId(row);
    }

    /** The records of one type, each as its column values. */
    public static List<ContentValues> queryByType(int type) {
        List<ContentValues> records = new ArrayList<ContentValues>();
        Cursor c = KGCommonApplication.getContext().getContentResolver().query(uri(), null, "type = ?",
                new String[]{String.valueOf(type)}, null);
        if (c == null) {
            return records;
        }
        try {
            while (c.moveToNext()) {
                ContentValues values = new ContentValues();
                android.database.DatabaseUtils.cursorRowToContentValues(c, values);
                records.add(values);
            }
        } finally {
            c.close();
        }
        return records;
    }

    /** Sets how long the song of the record was heard, in ms. */
    public static int updatePlayDuration(long recordId, long duration) {
        ContentValues values = new ContentValues();
        values.put("duration", duration);
        values.put("modified_date", System.currentTimeMillis());
        return update(recordId, values);
    }

    /** Sets the kind (type) of the record, e.g. 5 for a play heard for 30 s or more. */
    public static int updateRecordFlag(long recordId, int type) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("modified_date", System.currentTimeMillis());
        return update(recordId, values);
    }

    private static int update(long recordId, ContentValues values) {
        return KGCommonApplication.getContext().getContentResolver().update(uri(), values, "_id = ?",
                new String[]{String.valueOf(recordId)});
    }
}
