/*
 * Records singer ids in the singershare table with an addtime stamp, refreshing the stamp when a
 * matching row already exists. Writes go through SingerShareTable.CONTENT_URI, and insertIfAbsent
 * and updateAddTime accept only type 2 with a positive id. syncInBackground is the file-driven
 * entry point: on a background executor it looks up author ids for a file hash, name and length
 * and feeds each one to insertIfAbsent. existsSince and deleteBefore compare addtime strictly
 * against a millisecond bound.
 */
package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.authorid.AuthorIdHelper;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.BackgroundExecutor;

import java.util.Collection;
import java.util.List;

public class SingerShareDao {

    /**
     * Checks its guards first, then updates or inserts. The addtime update succeeds when a
     * matching row exists, and only otherwise is a new row inserted, so repeated calls refresh the
     * time instead of adding rows.
     */
    public static void insertIfAbsent(int type, long authorId) {
        if(!isSingerType(type)) {
            return;
        }
        if(authorId <= 0) {
            return;
        }

        if(!updateAddTime(type, authorId)) {
            insertRecord(type, authorId);
        }
    }

    public static boolean updateAddTime(int type, long authorId) {
        if(!isSingerType(type)) {
            return false;
        }

        if(authorId <= 0) {
            return false;
        }

        int updateCount = 0;
        ContentValues values = new ContentValues();
        values.put(SingerShareTable.ADD_TIME, System.currentTimeMillis());
        Context context = KGCommonApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        // There is no try block here, so a resolver exception propagates to the caller, including
        // through insertIfAbsent.
        updateCount = resolver.update(SingerShareTable.CONTENT_URI,
                values, "singerid = ? AND type = ? ",
                new String[]{String.valueOf(authorId), String.valueOf(type)});

        return updateCount < 1 ? false : true;
    }

    /**
     * Unlike the two methods above, this one does no type or id check. userid is not set, so it
     * stays NULL. Only IllegalArgumentException is caught, and it is reported. The result is the
     * new row id parsed from the returned URI, or -1.
     */
    public static long insertRecord(int type, long authorId) {
        ContentValues values = new ContentValues();
        values.put(SingerShareTable.SINGERID, authorId);
        values.put(SingerShareTable.TYPE, type);
        values.put(SingerShareTable.ADD_TIME, System.currentTimeMillis());

        Context context = KGCommonApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;

        try {
            uri = resolver.insert(SingerShareTable.CONTENT_URI, values);
        } catch (IllegalArgumentException e) {
            AppUtils.reportError();
        }
        if (uri != null) {
            return ContentUris.parseId(uri);
        }
        return -1;
    }

    public static boolean existsSince(int type, long sinceTimeMills, long authorId) {
        // The comparison is strictly greater than, so with sinceTimeMills 1000 a row stamped
        // exactly 1000 does not count. All three values are numbers concatenated straight into the
        // statement.
        String sql = "SELECT " + SingerShareTable.SINGERID + " FROM " + SingerShareTable.TABLE_NAME
                + " WHERE " + SingerShareTable.ADD_TIME + " > " + sinceTimeMills
                + " AND " + SingerShareTable.SINGERID + " = " + authorId
                + " AND " + SingerShareTable.TYPE + " = " + type;

        Context context = KGCommonApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // The statement names singershare but is sent, as the selection, to
            // RecentPlayTable.recentPlayTagUri. Any returned row means true, and an error gives
            // false.
            cursor = resolver.query(RecentPlayTable.recentPlayTagUri, null, sql, null, null);
            if(cursor != null && cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            // The cursor is closed on every path, including the early true return.
            if(cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    public static void deleteBefore(long timeMills) {
        // The comparison is strictly less than, so rows stamped exactly timeMills are kept. There
        // is no try block, so errors propagate to the caller.
        String whereClause = SingerShareTable.ADD_TIME + " < ?";
        String[] whereArgs = {timeMills  + ""};
        Context context = KGCommonApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(SingerShareTable.CONTENT_URI, whereClause, whereArgs);
    }

    private static boolean isSingerType(int type) {
        // Only type 2 passes. addSharesFromIds writes with the same literal.
        return type == 2;
    }

    private static void addSharesFromIds(final String hashValue, final String fileName, final long fileLength) {
        List<Integer> authorIds = AuthorIdHelper.queryAuthorIdsByFile(hashValue, fileName, fileLength);
        // A null or empty lookup result ends here with no writes.
        if(CollectionUtils.isEmpty((Collection) authorIds)) {
            return;
        }

        // Each Integer id widens to long for insertIfAbsent, which skips ids that are zero or
        // negative.
        for(Integer authorId : authorIds) {
            insertIfAbsent(2, authorId);
        }
    }

    public static void syncInBackground(final String hashValue, final String fileName, final long fileLength) {
        // Returns at once. The lookup and any writes run later on the executor, so their failures
        // never reach this caller.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                addSharesFromIds(hashValue, fileName, fileLength);
            }
        });
    }

}
