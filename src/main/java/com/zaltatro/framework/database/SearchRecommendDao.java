/*
 * Reads and writes search recommendation rows through the ContentResolver at
 * SearchRecommendTable.CONTENT_URI, converting each row to and from a RequestParams. saveAll and
 * loadAll share one column mapping that pairs getters and setters with differently named columns,
 * so a change to one must be mirrored in the other. saveAll only appends rows, so replacing the
 * stored list takes clearAll first. Failures inside the try blocks are caught and either reported
 * through the return value or only logged.
 */
package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.framework.netmusic.entity.RequestParams;

import java.util.ArrayList;

public class SearchRecommendDao {

    /**
     * 清空
     *
     * @return true success
     */
    public static boolean clearAll() {
        try {
            ContentResolver resolver = KGCommonApplication.getContext()
                    .getContentResolver();
            // A null selection with null arguments deletes every row in the table.
            resolver.delete(SearchRecommendTable.CONTENT_URI, null, null);
        } catch (Exception e) {
            // Any exception, whether from the context lookup or from the provider, becomes false
            // instead of propagating.
            return false;
        }
        return true;
    }

    /**
     * 保存所有
     *
     * @param data 推荐列表
     */
    public static void saveAll(ArrayList<RequestParams> data) {
        // A null or empty list returns before the resolver is touched, so nothing is inserted.
        if (data == null || data.size() <= 0) {
            return;
        }
        try {
            ContentResolver resolver = KGCommonApplication.getContext()
                    .getContentResolver();
            // One ContentValues is built per element, index for index, so the whole list goes to
            // the provider in a single bulkInsert call.
            ContentValues[] valued = new ContentValues[data.size()];
            for (int i = 0; i < valued.length; i++) {
                ContentValues values = new ContentValues();
                // The mapping pairs fields with columns of other names. Source is stored in
                // jumpurl, limit in type, region in tabname, order in tabposition, type in
                // icontype, category in position, tag in intro and version in extra. loadAll reads
                // them back along the same pairs.
                values.put("keyword", data.get(i).getKeyword());
                values.put("jumpurl", data.get(i).getSource());
                values.put("type", data.get(i).getLimit());
                values.put("tabname", data.get(i).getRegion());
                values.put("tabposition", data.get(i)
                        .getOrder());
                values.put("icontype", data.get(i).getType());
                values.put("position", data.get(i).getCategory());
                values.put("intro", data.get(i).getTag());
                values.put("extra", data.get(i).getVersion());
                valued[i] = values;
            }
            // The count that bulkInsert returns is not checked.
            resolver.bulkInsert(SearchRecommendTable.CONTENT_URI, valued);
        } catch (Exception e) {
            // A failure is only printed, and the caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * 加载所有的推荐，此方法只能加载所有
     *
     * @return 推荐列表，查询失败时为 null
     */
    public static ArrayList<RequestParams> loadAll() {
        // result is null only when the outer catch fires. Otherwise the method returns a list,
        // which is empty if the cursor is null or has no rows.
        ArrayList<RequestParams> result = null;
        Cursor cursor = null;
        ContentResolver cr = KGCommonApplication.getContext()
                .getContentResolver();
        try {
            result = new ArrayList<RequestParams>();
            // Asks for all columns and all rows, in whatever order the provider returns them.
            cursor = cr.query(SearchRecommendTable.CONTENT_URI, null, null,
                    null, null);
            if (cursor != null) {
                try {
                    // On an empty cursor moveToFirst lands past the end, so the while condition
                    // fails at once and the list stays empty.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        RequestParams requestParams = new RequestParams();
                        // getColumnIndexOrThrow throws if a column is missing, and the inner catch
                        // absorbs that.
                        requestParams
                                .setKeyword(cursor.getString(cursor
                                        .getColumnIndexOrThrow("keyword")));
                        requestParams
                                .setSource(cursor.getString(cursor
                                        .getColumnIndexOrThrow("jumpurl")));
                        requestParams.setLimit(cursor.getInt(cursor
                                .getColumnIndexOrThrow("type")));
                        requestParams.setType(cursor.getInt(cursor
                                .getColumnIndexOrThrow("icontype")));
                        requestParams.setTag(cursor.getString(cursor
                                .getColumnIndexOrThrow("intro")));
                        requestParams.setCategory(cursor.getInt(cursor
                                .getColumnIndexOrThrow("position")));
                        requestParams.setOrder(cursor.getInt(cursor
                                .getColumnIndexOrThrow("tabposition")));
                        requestParams.setRegion(cursor.getString(cursor
                                .getColumnIndexOrThrow("tabname")));
                        requestParams.setVersion(cursor.getString(cursor
                                .getColumnIndexOrThrow("extra")));
                        result.add(requestParams);
                        cursor.moveToNext();
                    }
                } catch (Exception e) {
                    // An error partway through the loop is logged, and the rows read before it are
                    // still returned, so a caller can receive a partial list.
                    DebugLog.e(e);
                }
            }
        } catch (Exception e) {
            DebugLog.e(e);
            // Errors outside the row loop, such as a failing query, return null rather than an
            // empty list.
            return null;
        } finally {
            // Runs on every exit path, including the null return, so the cursor is closed whatever
            // happens.
            CursorUtils.closeQuietly(cursor);
        }
        return result;
    }

}
