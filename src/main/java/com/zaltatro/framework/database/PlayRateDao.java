/*
 * Keeps a per-id play counter in svccplayrate through the app ContentResolver and holds the table
 * near 100,000 rows. insert adds a row with count 1 after trimIfNeeded has run. trimIfNeeded
 * lazily fills the static cachedCount through count(), and above 100,000 it calls deleteOldest to
 * drop early rows whose count is at least 3. getRateTimes and updateRateTimes read and overwrite
 * one counter by line_mix_id. cachedCount is an estimate that only insert and trimming keep in
 * step.
 */
package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

/**
 * 短视频播放率的数据库操作类
 */
public class PlayRateDao {
    /**
     * 缓存的总数量，期望控制在10w以内
     */
    private static int cachedCount = -1;


    /**
     * Sends the whole SELECT COUNT(*) statement as the selection of a query on tertiaryUri and
     * reads column 0 of the first row. It returns -1 when the cursor is null or anything throws.
     */
    public static int count() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT COUNT(*) FROM ").append("svccplayrate");
        Cursor cursor = null;
        int count = -1;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver()
                    .query(PlayRateContract.tertiaryUri, null, sb.toString(), null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } catch (Exception err) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 获取指定混合ID的播放次数，不存在时返回0
     */
    public static int getRateTimes(String mixID) {

        if (TextUtils.isEmpty(mixID)) {
            return 0;
        }

        Cursor cursor = null;
        try {

            String queryString = "SELECT rate_times FROM svccplayrate WHERE line_mix_id = ?";

            cursor = KGCommonApplication.getContext()
                    .getContentResolver()
                    .query(PlayRateContract.secondaryUri,
                            null,
                            queryString,
                            new String[]{mixID},
                            null);

            int result = 0;
            // moveToNext on a fresh cursor lands on the first row. No row means the id was never
            // inserted, so the method returns 0.
            if (cursor != null && cursor.moveToNext()) {
                result = cursor.getInt(cursor.getColumnIndexOrThrow("rate_times"));
            }

            return result;

        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // Reached only after an exception, so a failed read looks the same as a missing id.
        return 0;
    }

    /**
     * 更新指定混合ID的播放次数，有记录被更新时返回true
     */
    public static boolean updateRateTimes(String mixID, int rateTimes) {

        boolean result = false;

        if (TextUtils.isEmpty(mixID)) {
            return result;
        }

        ContentValues cv = new ContentValues();
        cv.put("rate_times", rateTimes);

        int i = 0;

        try {
            i = KGCommonApplication.getContext().getContentResolver().update(
                    PlayRateContract.contentUri, cv, "line_mix_id = ? ",
                    new String[]{mixID});
        } catch (Exception err) {
            DebugLog.e(err);
        }

        // line_mix_id is UNIQUE, so at most one row can match. False means either no row exists
        // for this id or the update failed, and nothing is inserted here in that case.
        if (i >= 1) {
            result = true;
        }

        return result;

    }


    public static long insert(String lineMixId) {
        long start = SystemClock.elapsedRealtime();
        if (DebugLog.isEnabled())
            DebugLog.d("SvCCPlayRateDao", "insert: start");
        long result = -1;

        if (TextUtils.isEmpty(lineMixId)) {
            return result;
        }

        trimIfNeeded();

        final ContentValues values = new ContentValues();
        values.put("line_mix_id", lineMixId);
        values.put("rate_times", 1);
        Uri uri = null;
        try {
            uri = KGCommonApplication.getContext().getContentResolver()
                    .insert(PlayRateContract.contentUri, values);
        } catch (Exception e) {

            DebugLog.e(e);

        }


        if (uri != null) {
            // When uri is null the result stays -1 and cachedCount is not bumped. Only a known
            // count is incremented, so -1 keeps marking the count as unknown.
            result = ContentUris.parseId(uri);
            if (cachedCount >= 0)
                cachedCount++;
        }

        long costTime = SystemClock.elapsedRealtime() - start;
        if (DebugLog.isEnabled())
            DebugLog.d("SvCCPlayRateDao", "insert: end cost=" + costTime);
        return result;
    }

    /**
     * Deletes, in _id order, up to num rows whose rate_times is at least 3, so rows played fewer
     * than 3 times are never removed here. It returns the provider's deleted count, or -1 if the
     * delete throws.
     */
    public static int deleteOldest(int num) {
        StringBuilder sb = new StringBuilder();
        sb.append("_id");
        sb.append(" IN (");
        sb.append(" SELECT ");
        sb.append("_id");
        sb.append(" FROM ");
        sb.append("svccplayrate");
        sb.append(" WHERE ");
        sb.append("rate_times");
        sb.append(" >= ");
        sb.append(3);
        sb.append(" ORDER BY ");
        sb.append("_id");
        sb.append(" LIMIT ");
        sb.append(num);
        sb.append(")");

        int count = -1;
        try {
            count = KGCommonApplication.getContext().getContentResolver().delete(PlayRateContract.contentUri,
                    sb.toString(), null);
        } catch (Exception e) {

        }
        return count;
    }

    /**
     * 检查是否需要删除
     * 总数量超过10w时，删除最早的一批 rate_times >= 3 的记录
     */
    private static void trimIfNeeded() {
        // count() also returns -1 on failure, so a failed count leaves cachedCount unknown and is
        // queried again on the next insert.
        if (cachedCount < 0) {

            // 只要cachedCount小于0，就检查一次
            cachedCount = count();

            if (DebugLog.isEnabled()) {
                DebugLog.d("SvCCPlayRateDao", "checkIfNeedDel: mTotalCount=" + cachedCount);
            }
        }

        // Example: a cachedCount of 100,001 calls deleteOldest(33333). If 33,333 rows qualify, the
        // estimate drops to 66,668. If fewer rows have rate_times >= 3, it stays above the limit
        // and the next insert trims again.
        if (cachedCount > (1 * 100000)) {
            int count = deleteOldest(33333);
            if (count > 0) {
                cachedCount -= count;
            }
            if (DebugLog.isEnabled()) {
                DebugLog.d("SvCCPlayRateDao", "deleteOld: count=" + count + ",after del mTotalCount=" + cachedCount);
            }
        }
    }
}
