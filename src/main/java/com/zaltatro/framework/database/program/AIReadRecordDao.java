/*
 * Stores AI reading records in the ai_read_record table through the app's ContentResolver,
 * matching records by their text content. saveRecord moves the work off the main thread, then
 * insertRecord checks existsRecord. A record whose content is already stored only has its
 * date_time refreshed; otherwise trimOldRecords drops the oldest row once 200 are stored, and the
 * new row is inserted. Readers get rows as AIReadRecordBean objects through cursorToRecord, which
 * expects the column set from getProjectionColumns. The query helpers return empty results, false
 * or 0 when the resolver throws or returns no cursor, so callers cannot tell a failure from an
 * empty table.
 */
package com.zaltatro.framework.database.program;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.audiobook.AIReadRecordBean;

import java.util.ArrayList;

public class AIReadRecordDao {
    /**
     * Column list shared by full-record queries, built on the first call to getProjectionColumns
     * and then reused. Every caller receives the same array, so it must not be modified.
     */
    private static String[] projectionColumns;

    private static String[] getProjectionColumns() {
        if (projectionColumns == null) {
            projectionColumns = new String[]{"_id", "content", "date_time", "status", "person_type", "speed", "tone", "title"};
        }
        return projectionColumns;
    }

    public static synchronized void saveRecord(final AIReadRecordBean bean) {
        // On the main thread the insert is queued on the BackgroundExecutor and the method returns
        // at once, so the class lock is held only while queueing. On any other thread the insert
        // runs inline under the lock.
        if (DisplayUtils.isMainThread()) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    AIReadRecordDao.insertRecord(bean);
                }
            });
        } else {
            insertRecord(bean);
        }
    }

    private static void insertRecord(AIReadRecordBean bean) {
        // Matching is on content alone: a repeated text keeps its stored title, status, voice,
        // speed and pitch and only gets the new date_time. When this runs off the main thread,
        // updateRecordDate performs the update inline.
        if (existsRecord(bean)) {
            updateRecordDate(bean.getContent(), bean.getDataTime());
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("content", bean.getContent());
        contentValues.put("title", bean.getTitle());
        contentValues.put("date_time", Long.valueOf(bean.getDataTime()));
        contentValues.put("status", Integer.valueOf(bean.getStatus()));
        // The bean's voice goes into person_type and its pitch into tone; cursorToRecord maps them
        // back the same way.
        contentValues.put("person_type", bean.getVoice());
        contentValues.put("speed", Integer.valueOf(bean.getSpeed()));
        contentValues.put("tone", Integer.valueOf(bean.getPitch()));
        // Trimming before the insert holds the row count at 200. With 200 rows stored, one is
        // deleted and the insert brings it back to 200; with 199, nothing is deleted and the
        // insert reaches 200.
        trimOldRecords();
        insertValues(contentValues);
    }

    // Keeps the table below 200 rows by dropping the oldest record.
    private static void trimOldRecords() {
        // countRecords returns 0 when its query fails, in which case nothing is deleted and the
        // insert still goes ahead.
        if (countRecords() >= 200) {
            ArrayList<AIReadRecordBean> oldestBodys = queryOldestRecords();
            if (CollectionUtils.isNotEmpty(oldestBodys)) {
                // Only the first element is used, because queryOldestRecords asks for a single
                // row. deleteRecordById does not catch resolver exceptions, so a failing delete
                // throws out of insertRecord before the insert happens.
                int status = deleteRecordById(oldestBodys.get(0).getRecordId());
                if (DebugLog.isDebug) {
                    DebugLog.d("TAG", "====deleteProgramByAlbumId====result:" + status);
                }
            }
        }
    }

    private static ArrayList<AIReadRecordBean> queryOldestRecords() {
        // The limit is carried in the sort string, so only the single oldest row comes back where
        // the provider places that string verbatim after ORDER BY. Ties on date_time leave the
        // choice to SQLite.
        StringBuffer orderBy = new StringBuffer("date_time").append(" asc limit 1");
        ArrayList<AIReadRecordBean> bodys = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The inner catch logs any Exception and still returns the rows read so far. The outer
            // catch closes the cursor and rethrows anything else, such as an Error.
            try {
                cursor = KGCommonApplication.getContext().getContentResolver().query(AIReadRecordTable.recordItemUri, getProjectionColumns(), null, null, orderBy.toString());
                // A null or already closed cursor yields an empty list.
                if (cursor == null || cursor.isClosed()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    // On an empty cursor, moveToFirst leaves it after the last row, so the loop
                    // never runs and the list stays empty.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        AIReadRecordBean programBody = cursorToRecord(cursor);
                        bodys.add(programBody);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                DebugLog.e(e);
                if (cursor != null) {
                    cursor.close();
                }
            }
            return bodys;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    private static void insertValues(ContentValues contentValues) {
        try {
            KGCommonApplication.getContext().getContentResolver().insert(AIReadRecordTable.recordItemUri, contentValues);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    public static int countRecords() {
        Cursor cursor = null;
        int count = 0;
        try {
            try {
                String[] projection = {"_id"};
                // Only _id is fetched because just the row count is needed; a failed or missing
                // query leaves the count at 0.
                cursor = KGCommonApplication.getContext().getContentResolver().query(AIReadRecordTable.recordItemUri, projection, null, null, null);
                if (cursor == null || cursor.isClosed()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    count = cursor.getCount();
                    cursor.close();
                }
            } catch (Exception e) {
                DebugLog.e(e);
                if (cursor != null) {
                    cursor.close();
                }
            }
            return count;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    public static ArrayList<AIReadRecordBean> queryAllRecords() {
        // Descending date_time returns the newest records first.
        StringBuffer orderBy = new StringBuffer("date_time").append(" desc ");
        ArrayList<AIReadRecordBean> bodys = new ArrayList<>();
        Cursor cursor = null;
        try {
            try {
                cursor = KGCommonApplication.getContext().getContentResolver().query(AIReadRecordTable.recordItemUri, getProjectionColumns(), null, null, orderBy.toString());
                if (cursor == null || cursor.isClosed()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        AIReadRecordBean programBody = cursorToRecord(cursor);
                        bodys.add(programBody);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                DebugLog.e(e);
                if (cursor != null) {
                    cursor.close();
                }
            }
            return bodys;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    public static boolean existsRecord(AIReadRecordBean bean) {
        String where = "content =? ";
        Cursor cursor = null;
        boolean bRet = false;
        try {
            try {
                String[] projection = {"content"};
                // The content is passed as a selection argument, so quotes in it need no escaping,
                // and any row with exactly this content counts. A failed query returns false,
                // which sends insertRecord down the insert path.
                cursor = KGCommonApplication.getContext().getContentResolver().query(AIReadRecordTable.recordItemUri, projection, where, new String[]{bean.getContent()}, null);
                if (cursor == null || cursor.isClosed()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    bRet = cursor.getCount() > 0;
                    cursor.close();
                }
            } catch (Exception e) {
                DebugLog.e(e);
                if (cursor != null) {
                    cursor.close();
                }
            }
            return bRet;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    public static int deleteRecordById(int id) {
        StringBuffer where = new StringBuffer("_id").append(" = ? ");
        String[] valueArr = {String.valueOf(id)};
        // Resolver exceptions are not caught here and reach the caller. The result is the number
        // of rows deleted, which is 0 when the id is absent.
        int status = KGCommonApplication.getContext().getContentResolver().delete(AIReadRecordTable.recordItemUri, where.toString(), valueArr);
        if (DebugLog.isDebug) {
            DebugLog.d("TAG", "deleteProgramByAlbumId=result:" + status);
        }
        return status;
    }

    public static AIReadRecordBean cursorToRecord(Cursor cursor) {
        AIReadRecordBean body = new AIReadRecordBean();
        // Every column is looked up with getColumnIndexOrThrow, so the cursor must carry all eight
        // names from getProjectionColumns. A cursor with only _id or content, like those in
        // countRecords and existsRecord, would throw IllegalArgumentException.
        body.setRecordId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        body.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
        body.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        body.setDataTime(cursor.getLong(cursor.getColumnIndexOrThrow("date_time")));
        body.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
        body.setVoice(cursor.getString(cursor.getColumnIndexOrThrow("person_type")));
        body.setPitch(cursor.getInt(cursor.getColumnIndexOrThrow("tone")));
        body.setSpeed(cursor.getInt(cursor.getColumnIndexOrThrow("speed")));
        return body;
    }

    public static synchronized void updateRecordDate(final String content, final long dateTime) {
        // This follows the same threading rule as saveRecord. From the main thread the update is
        // queued, and the number of rows it changes is not reported to anyone.
        if (DisplayUtils.isMainThread()) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    AIReadRecordDao.updateDateByContent(content, dateTime);
                }
            });
        } else {
            updateDateByContent(content, dateTime);
        }
    }

    public static int updateDateByContent(String content, long dateTime) {
        StringBuffer where = new StringBuffer("content").append(" = ? ");
        ContentValues contentValues = new ContentValues();
        contentValues.put("date_time", Long.valueOf(dateTime));
        try {
            // Updates every row with this exact content and returns how many changed, or -1 when
            // the resolver throws.
            int status = KGCommonApplication.getContext().getContentResolver().update(AIReadRecordTable.recordItemUri, contentValues, where.toString(), new String[]{content});
            if (DebugLog.isDebug) {
                DebugLog.d("TAG", "updateRecordById=result:" + status);
            }
            return status;
        } catch (Exception e) {
            DebugLog.e(e);
            return -1;
        }
    }
}
