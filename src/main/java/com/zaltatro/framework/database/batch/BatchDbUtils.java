package com.zaltatro.framework.database.batch;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs many provider changes at once: applyBatch hands the operations, grouped by authority, to
 * the content resolver in one batch per provider; bulkInsert inserts rows in one call. A failure is
 * logged and reported as an empty result or 0.
 */
public class BatchDbUtils {

    public static ArrayList<ContentProviderResult> applyBatch(Context context, ArrayList<ContentProviderOperation> operations) {
        ArrayList<ContentProviderResult> results = new ArrayList<ContentProviderResult>();
        if (operations == null || operations.isEmpty()) {
            return results;
        }
        Map<String, ArrayList<ContentProviderOperation>> byAuthority = new LinkedHashMap<String, ArrayList<ContentProviderOperation>>();
        for (ContentProviderOperation operation : operations) {
            String authority = operation.getUri().getAuthority();
            ArrayList<ContentProviderOperation> group = byAuthority.get(authority);
            if (group == null) {
                group = new ArrayList<ContentProviderOperation>();
                byAuthority.put(authority, group);
            }
            group.add(operation);
        }
        try {
            for (Map.Entry<String, ArrayList<ContentProviderOperation>> group : byAuthority.entrySet()) {
                results.addAll(Arrays.asList(context.getContentResolver().applyBatch(group.getKey(), group.getValue())));
            }
        } catch (Exception e) {
            DebugLog.error(e);
            results.clear();
        }
        return results;
    }

    /** Inserts the rows; returns how many went in. */
    public static int bulkInsert(Context context, Uri uri, ContentValues[] values) {
        if (values == null || values.length == 0) {
            return 0;
        }
        try {
            return context.getContentResolver().bulkInsert(uri, values);
        } catch (Exception e) {
            DebugLog.error(e);
            return 0;
        }
    }
}
