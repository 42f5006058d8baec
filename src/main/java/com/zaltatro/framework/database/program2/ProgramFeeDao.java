/*
 * Records which audiobook books and single programs a user has bought, in the program_fee_status
 * table, through the app's content resolver. Each row holds book_id, mix_id, user_id and fee_type.
 * Fee type 1 marks a whole book and has mix_id 0; fee type 2 marks a single program whose id is in
 * mix_id. Writes go to contentUri, one row at a time or in bulk. The single insert first calls
 * isRecordExists, which picks the book or the program lookup by fee type. Set-returning reads go
 * to secondaryUri and turn their cursor into a set through collectLongColumn. clearOverflowData
 * trims the table down to its newest rows.
 */
package com.zaltatro.framework.database.program2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.android.common.utils.TimeCostMonitor;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProgramFeeDao {
    /**
     * Whole-book rows use fee type 1 and mix_id 0, so insertOrUpdate's guard passes on bookId
     * alone.
     */
    public static long insertBook(long bookId, long userId) {
        return insertOrUpdate(bookId, 0, userId, 1);
    }

    /**
     * Fee type 2 stores programId in the mix_id column.
     */
    public static long insertProgram(long bookId, long programId, long userId) {
        return insertOrUpdate(bookId, programId, userId, 2);
    }

    /**
     * This is the same lookup that insertOrUpdate runs before it inserts a book row.
     */
    public static boolean hasBookRecord(long bookId, long userId) {
        return isRecordExists(bookId, 0, userId, 1);
    }

    /**
     * 插入有声小说付费信息（记录已存在时不插入）
     *
     * @return 新记录的id，未插入时返回-1
     */
    public static long insertOrUpdate(long bookId, long programId, long userId, int feeType) {
        // && binds tighter than ||, so the call is rejected when both ids are non-positive or when
        // the user id is non-positive; insertBook(5, 7) passes 5, 0, 7 and is accepted because
        // bookId is 5.
        if (bookId <= 0 && programId <= 0 || userId <= 0) {
            DebugLog.error("LocalProgramFeeDao", "insertOrUpdate err params.");
            return -1;
        }

        if (DebugLog.enabled) {
            final String idInfo = getFeeTypeName(feeType) + ":id[" + bookId + " ," + programId + "]";
            DebugLog.info("LocalProgramFeeDao", "insertOrUpdate:" + idInfo);
        }
        // The monitor starts before the existence check, so the logged cost covers both the lookup
        // and the insert.
        TimeCostMonitor timeCostMonitor = new TimeCostMonitor("LocalProgramFeeDao");
        timeCostMonitor.start();
        long result = -1;
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        values.put("mix_id", programId);
        values.put("fee_type", feeType);
        values.put("user_id", userId);

        // An existing record is left as it is and result stays -1; no row is ever updated here.
        if (!isRecordExists(bookId, programId, userId, feeType)) {
            Uri insert = null;
            try {
                insert = KGCommonApplication.getContext().getContentResolver().insert(ProgramFeeStatusTable.contentUri, values);
            } catch (IllegalArgumentException e) {
                // A rejected insert is reported and falls through with insert still null, which
                // gives -1.
                AppUtils.reportError();
            }
            if (insert != null) {
                // The new row id is the last path segment of the URI that the provider returns.
                result = ContentUris.parseId(insert);
            } else {
                result = -1;
            }
        }

        timeCostMonitor.logTotalCost("insertOrUpdateInfo");
        return result;
    }

    /**
     * 批量插入节目的
     */
    public static int bulkInsertPrograms(List<Long> programIds, long userId, long bookId) {
        // Nothing is written unless the list is non-empty and both ids are positive; otherwise the
        // method returns -1.
        if (CollectionUtils.isNotEmpty(programIds) && userId > 0 && bookId > 0) {
            ContentValues[] valuesArray = new ContentValues[programIds.size()];
            // Unlike insertOrUpdate, no existence check is made, so every id in the list is sent
            // for insertion even if the user already has a row for it.
            for (int index = 0; index < programIds.size(); index++) {
                Long programId = programIds.get(index);
                ContentValues values = new ContentValues();
                valuesArray[index] = values;

                values.put("book_id", bookId);
                values.put("mix_id", programId);
                values.put("fee_type", 2);
                values.put("user_id", userId);
            }

            try {
                // Returns the row count that the resolver reports for the bulk insert; any
                // exception is logged and the method falls through to -1.
                return KGCommonApplication.getContext().getContentResolver()
                        .bulkInsert(ProgramFeeStatusTable.contentUri, valuesArray);
            } catch (Exception e) {
                DebugLog.error(e);
            }
        } else {
            DebugLog.error("LocalProgramFeeDao", "bulkInsertProgram err params.");
        }
        return -1;
    }

    public static int bulkInsertBooks(List<Long> bookIds, long userId) {
        if (CollectionUtils.isNotEmpty(bookIds) && userId > 0) {
            ContentValues[] valuesArray = new ContentValues[bookIds.size()];
            for (int index = 0; index < bookIds.size(); index++) {
                Long bookId = bookIds.get(index);
                ContentValues values = new ContentValues();
                valuesArray[index] = values;

                values.put("book_id", bookId);
                // Book rows carry mix_id 0, the same as rows written by insertBook.
                values.put("mix_id", 0);
                values.put("fee_type", 1);
                values.put("user_id", userId);
            }

            try {
                return KGCommonApplication.getContext().getContentResolver()
                        .bulkInsert(ProgramFeeStatusTable.contentUri, valuesArray);
            } catch (Exception e) {
                DebugLog.error(e);
            }
        } else {
            DebugLog.error("LocalProgramFeeDao", "bulkInsertBook err params.");
        }
        return -1;
    }

    /**
     * 获得已经购买的节目ids
     *
     * @return 已购买的节目ids
     */
    public static Set<Long> getPurchasedPrograms(long bookId, long userId) {
        // Bad input gives null, while a failed query gives an empty set from collectLongColumn, so
        // callers must handle both.
        if (userId <= 0 || bookId <= 0) {
            DebugLog.error("LocalProgramFeeDao", "getPurchasedProgram err params.");
            return null;
        }

        Cursor query = null;
        String sql = "select mix_id from program_fee_status where "
                + "user_id =? and fee_type =? and book_id =?";
        try {
            // A complete select statement goes in the selection argument of the secondaryUri
            // query; its three placeholders bind, in order, the user id, fee type 2 and the book
            // id.
            query = KGCommonApplication.getContext().getContentResolver().query(ProgramFeeStatusTable.secondaryUri, null, sql,
                    new String[]{String.valueOf(userId), String.valueOf(2), String.valueOf(bookId)}, null);
        } catch (Exception e) {
            DebugLog.error(e);
            e.printStackTrace();
        }
        return collectLongColumn(query, "mix_id");
    }

    /**
     * 获得指定节目中已经购买的节目ids
     *
     * @param programIds 指定节目id
     * @return 已购买的节目ids
     */
    public static Set<Long> getExistPurchasedPrograms(long userId, List<Long> programIds, long bookId) {
        // Returns null for a null or empty list or for a non-positive book or user id.
        if (programIds == null || programIds.size() <= 0 | bookId <= 0 || userId <= 0) {
            DebugLog.error("LocalProgramFeeDao", "getExistPurchasedProgram err params.");
            return null;
        }

        Cursor query = null;
        StringBuilder sb = new StringBuilder();
        // Joins the ids with commas for the IN clause; for example, [4, 9, 12] gives mix_id in
        // (4,9,12).
        for (int i = 0; i < programIds.size(); i++) {
            sb.append(programIds.get(i));
            if (i != programIds.size() - 1) {
                sb.append(",");
            }
        }
        String selection = "user_id =? and fee_type =? and " +
                "book_id =? and mix_id  in (" + sb.toString() + ")";

        String sql = "select mix_id from program_fee_status where " + selection;

        try {
            // The result holds only those given ids that the user has bought as single programs of
            // this book.
            query = KGCommonApplication.getContext().getContentResolver().query(ProgramFeeStatusTable.secondaryUri, null, sql,
                    new String[]{String.valueOf(userId), String.valueOf(2), String.valueOf(bookId)}, null);
        } catch (Exception e) {
            DebugLog.error(e);
            e.printStackTrace();
        }

        return collectLongColumn(query, "mix_id");
    }

    /**
     * 获取已经购买的有声小说book ids
     */
    public static Set<Long> getExistPurchasedBooks(long userId, List<Long> bookIds) {
        if (bookIds == null || bookIds.size() <= 0 || userId <= 0) {
            DebugLog.error("LocalProgramFeeDao", "getExistPurchasedBook err params.");
            return null;
        }

        Cursor query = null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bookIds.size(); i++) {
            sb.append(bookIds.get(i));
            if (i != bookIds.size() - 1) {
                sb.append(",");
            }
        }
        // Only two placeholders are bound here, the user id and fee type 1; the book ids are
        // written into the text the same way as in getExistPurchasedPrograms.
        String selection = "user_id =? and fee_type =? and " +
                "book_id  in (" + sb.toString() + ")";

        String sql = "select book_id from program_fee_status where " + selection;

        try {
            query = KGCommonApplication.getContext().getContentResolver().query(ProgramFeeStatusTable.secondaryUri, null, sql,
                    new String[]{String.valueOf(userId), String.valueOf(1)}, null);
        } catch (Exception e) {
            DebugLog.error(e);
            e.printStackTrace();
        }

        return collectLongColumn(query, "book_id");
    }

    /**
     * 从Cursor中收集指定Long型字段，并转换为set，最后关闭Cursor
     */
    private static Set<Long> collectLongColumn(Cursor query, String column) {
        // The returned set is never null, because a null cursor gives an empty set.
        Set<Long> ids = new HashSet<>();
        if (query != null) {
            try {
                // Stepping with moveToFirst and isAfterLast also covers an empty cursor, which
                // already reports being after the last row.
                query.moveToFirst();
                while (!query.isAfterLast()) {
                    long id = query.getLong(query.getColumnIndexOrThrow(column));
                    // Duplicate values collapse into one entry in the set.
                    ids.add(id);
                    query.moveToNext();
                }
            } catch (Exception e) {
                // If reading fails partway, the ids gathered so far are still returned, and the
                // finally block still closes the cursor.
                e.printStackTrace();
            } finally {
                query.close();
            }
        }
        return ids;
    }

    /**
     * 判断是否购买了节目
     */
    public static boolean isProgramRecordExists(long bookId, long programId, long userId) {
        boolean result = false;

        if (programId <= 0 || userId <= 0) {
            DebugLog.error("LocalProgramFeeDao", "isProgramRecordExits err params.");
            return result;
        }

        Cursor query = null;
        try {
            // Matches on mix_id, fee type 2 and user id; any matching row counts as bought.
            query = KGCommonApplication.getContext().getContentResolver().query(ProgramFeeStatusTable.contentUri, null,
                    "mix_id =? and "
                            + "fee_type =? and "
                            + "user_id =? ",
                    new String[]{String.valueOf(programId), String.valueOf(2), String.valueOf(userId)}, null);
            if (query != null && query.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            // A query error is logged and treated as not bought.
            DebugLog.error(e);
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return result;
    }

    /**
     * 判断是否购买了书籍
     */
    public static boolean isBookRecordExists(long bookId, long userId) {
        boolean result = false;

        if (bookId <= 0 || userId <= 0) {
            DebugLog.error("LocalProgramFeeDao", "isBookRecordExits err params.");
            return result;
        }

        Cursor query = null;
        try {
            // A book counts as bought when any row has this book id, fee type 1 and this user id.
            query = KGCommonApplication.getContext().getContentResolver().query(ProgramFeeStatusTable.contentUri, null,
                    "book_id =? and "
                            + "fee_type =? and "
                            + "user_id =? ",
                    new String[]{String.valueOf(bookId), String.valueOf(1), String.valueOf(userId)}, null);
            if (query != null && query.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            DebugLog.error(e);
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return result;
    }

    /**
     * 查询是否已经存在收费记录
     */
    public static boolean isRecordExists(long bookId, long programId, long userId, int feeType) {
        if (userId <= 0) {
            DebugLog.error("LocalProgramFeeDao", "isRecordExits err params.");
            return false;
        }

        // Fee type 1 selects the book lookup; every other value, including 0 or 3, is handled as a
        // program lookup.
        boolean result = (feeType == 1) ? isBookRecordExists(bookId, userId) : isProgramRecordExists(bookId, programId, userId);
        if (DebugLog.enabled) {
            DebugLog.info("LocalProgramFeeDao", "isRecordExits："
                    + "[" + result + " ," + feeType + " ," + bookId + ", " + programId + " ," + userId + "]");
        }

        return result;
    }

    /**
     * 收费类型：2 为单集，其余为整本
     */
    private static String getFeeTypeName(int type) {
        // Type 2 gives the single-episode label; every other value, 1 included, gives the
        // whole-book label.
        return (type == 2) ? "单集" : "整本";
    }

    /**
     * 获取总记录数
     */
    public static int getRecordCount() {
        final ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();

        int result = -1;
        Cursor c = null;
        try {
            // The count(*) projection puts the total in the first column of the only row; result
            // stays -1 when the query fails or returns no row.
            c = resolver.query(ProgramFeeStatusTable.contentUri, new String[]{"count(*) as count"}, null, null, null);
            if (c != null && c.moveToFirst()) {
                result = c.getInt(0);
            }
        } catch (Exception e) {
            DebugLog.logThrowable((Throwable) e);
        } finally {
            CursorUtils.close(c);
        }

        if (DebugLog.enabled) {
            DebugLog.info("LocalProgramFeeDao", "getRecordCount.result：" + result);
        }
        return result;
    }

    /**
     * 清除溢出数据，只保留最新的指定条数记录
     */
    public static int clearOverflowData() {
        // Rows kept are 100 when debug logging and debug mode are both on, and 100000 otherwise.
        int recordCount = (DebugLog.enabled && DebugLog.isDebugMode()) ? 100 : 100000;
        // Lists the ids beyond the newest recordCount rows: it orders by descending _id, limits to
        // the full row count and skips the first recordCount rows. With ids 1 to 150 and
        // recordCount 100, it yields ids 50 down to 1.
        String sql = "select " + ProgramFeeStatusTable._ID
                + " from "
                + "program_fee_status"
                + " order by " + ProgramFeeStatusTable._ID + " desc limit ("
                + " select count(" + ProgramFeeStatusTable._ID + ")"
                + " from "
                + "program_fee_status"
                + ") offset " + recordCount;

        // The count test makes the whole condition false when the table holds recordCount rows or
        // fewer, so nothing is deleted then.
        String selection = "(select count("
                + ProgramFeeStatusTable._ID
                + ") from "
                + "program_fee_status"
                + ") > "
                + recordCount
                + " and "
                + ProgramFeeStatusTable._ID
                + " in ("
                + sql
                + ")";
        if (DebugLog.enabled) {
            DebugLog.info("LocalProgramFeeDao", "clearOverFlowDatas："
                    + "["
                    + selection);
        }

        int result = -1;
        try {
            final ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
            // Returns the number of deleted rows, 0 when the table is under the limit, or -1 when
            // the delete throws.
            result = resolver.delete(ProgramFeeStatusTable.contentUri, selection, null);
        } catch (Exception e) {
            DebugLog.error(e);
            e.printStackTrace();
        }

        if (DebugLog.enabled) {
            DebugLog.info("LocalProgramFeeDao", "clearOverFlowDatas.result：" + result);
        }
        return result;
    }

}
