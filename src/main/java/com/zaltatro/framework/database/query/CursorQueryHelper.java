package com.zaltatro.framework.database.query;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.common.utils.DebugLog;

/** Provider queries that report a failure as a null cursor instead of throwing. */
public class CursorQueryHelper {

    public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        try {
            return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            DebugLog.error(e);
            return null;
        }
    }
}
