/*
 * Reads and writes folder weight rows through the content resolver at LocalFolderTable.classUri.
 * toContentValues turns entities into rows, and fromCursor reads them back; both use only the
 * weight and file_path columns. Updates and deletes match rows by file_path, with one
 * ContentProviderOperation per entry, sent together through BatchDbUtils.applyBatch. Inserts go
 * through bulkInsert. Exceptions are caught and logged, except in deleteEntries before it hands
 * off to deleteByPaths.
 */
package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.FolderEntity2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.framework.database.batch.BatchDbUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalFolderDao {

    /**
     * 查询所有的weight
     */
    public static List<FolderEntity2> queryAll() {
        final ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        // Stays null when the query throws, so callers can get null instead of a list. A null
        // cursor instead gives an empty list from fromCursor.
        List<FolderEntity2> entries = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(LocalFolderTable.classUri, null, null, null, null);
            entries = fromCursor(cursor);
        } catch (Exception e) {
            DebugLog.error(e);
        } finally {
            CursorUtils.close(cursor);
        }
        return entries;
    }

    /**
     * 更新数据库里资源的权重
     * 
     * @param entries 资源实体
     */

    public static boolean updateWeights(List<FolderEntity2> entries) {
        boolean result = false;
        int updateFlags = 0;

        // A selection shared by every update: the single ? is bound to each entity's path.
        // file_path is not unique, so one operation updates every row that holds that path.
        StringBuilder sb = new StringBuilder();
        sb.append("file_path");
        sb.append(" = ? ");

        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < entries.size(); i++) {

                final FolderEntity2 entity = entries.get(i);

                // The values also carry file_path when it is non-empty, so the update writes back
                // the same path it matched on.
                final ContentValues values = toContentValues(entity);

                ContentProviderOperation operation = ContentProviderOperation.newUpdate(LocalFolderTable.classUri)
                        .withValues(values).withSelection(sb.toString(), new String[] { String.valueOf(entity.getFilePath()) })
                        .build();

                operations.add(operation);
            }

            final ArrayList<ContentProviderResult> res = BatchDbUtils.applyBatch(KGCommonApplication.getContext(), operations);
            updateFlags = res.size();

            // Success only means BatchDbUtils returned one result per operation; it does not check
            // how many rows each update touched. For example, 3 entries give 3 operations, and 3
            // results make this true.
            if (operations.size() == updateFlags) {
                result = true;
            }

        } catch (Exception e) {
            // A null list, a null entry or a batch failure ends up here and leaves result false.
            DebugLog.error(e);
        }

        return result;
    }

    /**
     * 批量向数据库插入资源
     */

    public static void insertAll(List<FolderEntity2> entries) {

        try {
            // One ContentValues per entity, in list order. A null list or a null entry throws
            // inside the try and is only printed.
            final ContentValues[] values = new ContentValues[entries.size()];

            for (int i = 0; i < values.length; i++) {
                values[i] = toContentValues(entries.get(i));
            }

            KGCommonApplication.getContext().getContentResolver().bulkInsert(LocalFolderTable.classUri, values);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除资源的信息
     */

    public static void deleteEntries(List<FolderEntity2> entries) {

        // This loop is outside any try, so a null list or a null element throws to the caller
        // instead of being logged.
        List<String> filePaths = new ArrayList<String>();

        for (int i = 0; i < entries.size(); i++) {
            filePaths.add(entries.get(i).getFilePath());
        }

        deleteByPaths(filePaths);
    }

    /**
     * 删除权重的数据
     */

    public static void deleteByPaths(List<String> filePaths) {
        StringBuilder sb = new StringBuilder();
        sb.append("file_path");
        sb.append(" = ? ");

        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

            for (int i = 0; i < filePaths.size(); i++) {

                final String filePath = filePaths.get(i);

                final ContentProviderOperation operation = ContentProviderOperation.newDelete(LocalFolderTable.classUri)
                        .withSelection(sb.toString(), new String[] { String.valueOf(filePath) }).build();

                operations.add(operation);
            }
            // The results are discarded, so callers get no count of the rows removed.
            BatchDbUtils.applyBatch(KGCommonApplication.getContext(), operations);

        } catch (Exception e) {
            DebugLog.error(e);
        }
    }

    private static ContentValues toContentValues(FolderEntity2 entry) {
        final ContentValues values = new ContentValues();

        values.put("weight", entry.getWeight());

        // file_path is left out when null or empty. An insert then stores a row with no path, and
        // an update keeps the row's existing path.
        if (!TextUtils.isEmpty(entry.getFilePath())) {
            values.put("file_path", entry.getFilePath());
        }

        if (DebugLog.enabled) {
            DebugLog.info("LocalFolderDao", "getContentValues weight: " + entry.getWeight() + " name: " + entry.getFilePath());
        }

        return values;
    }

    private static List<FolderEntity2> fromCursor(Cursor cursor) {
        List<FolderEntity2> entries = new ArrayList<FolderEntity2>();

        if (cursor != null) {
            try {
                // Walks the rows from first to past-last. A missing weight or file_path column
                // throws from getColumnIndexOrThrow; the error is logged, and the rows already
                // read stay in the list.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    FolderEntity2 entry = new FolderEntity2();

                    entry.setWeight(cursor.getInt(cursor.getColumnIndexOrThrow("weight")));
                    entry.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("file_path")));

                    if (DebugLog.enabled) {
                        DebugLog.info("LocalFolderDao", "getFromCursor weight: " + entry.getWeight() + " name: " + entry.getFilePath());
                    }

                    entries.add(entry);

                    cursor.moveToNext();
                }
            } catch (Exception e) {
                DebugLog.error(e);
            }
        }

        return entries;

    }
}
