/*
 * Records when programs or albums were exposed, in the program_rec_statis table, and reads back
 * those exposed within the last 30 days. The query and the cleanup both use expireThresholdTime.
 * At any given moment a row is either returned by queryExposedPrograms (time above the threshold)
 * or removed by deleteExpired (time at or below it).
 */
package com.zaltatro.framework.database.program;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.android.audiobook.PlayPosition;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.batch.BatchDbUtils;
import com.zaltatro.framework.database.query.CursorQueryHelper;

import java.util.ArrayList;
import java.util.List;

public class ProgramRecStatisDao {

    public static List<PlayPosition> queryExposedPrograms() {
        // The threshold is a long, so concatenating it into the selection gives a plain numeric
        // comparison with no bound arguments.
        String selection = ProgramRecStatisTable.EXPOSE_TIME + " > " + expireThresholdTime();
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(ProgramRecStatisTable.contentUri, null, selection, null, null);
            if (cursor == null || cursor.isClosed()) {
                // Null here means the query gave nothing usable, while an empty list means there
                // are no recent exposures.
                return null;
            }

            List<PlayPosition> result = new ArrayList<>();

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                result.add(readExposure(cursor));
                cursor.moveToNext();
            }

            return result;
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            if (cursor != null) cursor.close();
        }

        return null;
    }

    /**
     * PlayPosition is reused as a holder: position carries the data id and duration carries the
     * exposure time in milliseconds.
     */
    private static PlayPosition readExposure(Cursor cursor) {
        PlayPosition playPosition = new PlayPosition();
        playPosition.setPosition(cursor.getLong(cursor.getColumnIndexOrThrow(ProgramRecStatisTable.DATA_ID)));
        playPosition.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(ProgramRecStatisTable.EXPOSE_TIME)));
        return playPosition;
    }

    public static long insertExposures(List<PlayPosition> list) {
        List<ContentValues> values = new ArrayList<>(list.size());
        for (PlayPosition position : list) {
            ContentValues cv = new ContentValues();
            cv.put(ProgramRecStatisTable.DATA_ID, position.getPosition());
            // The clock is read once per item, so rows in one batch may differ by a few
            // milliseconds.
            cv.put(ProgramRecStatisTable.EXPOSE_TIME, System.currentTimeMillis());
            cv.put(ProgramRecStatisTable.DATA_TYPE, 0);
            values.add(cv);
        }

        if (values.size() > 0) {
            ContentValues[] cvs = new ContentValues[values.size()];
            values.toArray(cvs);
            return BatchDbUtils.bulkInsert(KGCommonApplication.getContext(), ProgramRecStatisTable.contentUri, cvs);
        }

        // An empty list skips the insert and returns -1.
        return -1;
    }

    public static boolean hasExposure(long dataId) {
        // Non-positive ids return false without touching the database.
        if (dataId <= 0) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = CursorQueryHelper.query(KGCommonApplication.getContext(), ProgramRecStatisTable.contentUri, null, dataIdSelection(dataId), null, null);
            // A null cursor makes getCount throw, and the catch turns that into false.
            return cursor.getCount() > 0;
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return false;
    }

    private static String dataIdSelection(long dataId) {
        return ProgramRecStatisTable.DATA_ID + " = " + dataId;
    }

    public static void deleteExpired() {
        long expiredTime = expireThresholdTime();
        // Skips only when the threshold is not positive, that is, when the clock reads less than
        // 30 days after the epoch.
        if (expiredTime <= 0) return;
        String selection = ProgramRecStatisTable.EXPOSE_TIME + " <= " + expiredTime;
        try {
            int count = KGCommonApplication.getContext().getContentResolver().delete(ProgramRecStatisTable.contentUri, selection, null);
            if (DebugLog.isDebug)
                DebugLog.log("ProgramRecStatisDao", "deleteInvalidRecords.count:" + count);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static long expireThresholdTime() {
        // 30L forces long arithmetic: 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, which is above the
        // int maximum of 2,147,483,647 and would overflow in int.
        return System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
    }

}
