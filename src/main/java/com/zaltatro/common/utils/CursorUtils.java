package com.zaltatro.common.utils;

import android.database.Cursor;

import java.io.Closeable;

/**
 * Closes cursors and streams without letting a failure to close reach the caller.
 */
public final class CursorUtils {

    private CursorUtils() {
    }

    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    }

    public static void closeCursor(Cursor cursor) {
        close(cursor);
    }

    public static void closeQuietly(Cursor cursor) {
        close(cursor);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    /** The row's mix id (its "mix_id" column), or 0 when the cursor has no such column. */
    public static long getMixId(Cursor cursor) {
        int index = cursor.getColumnIndex("mix_id");
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    public static void closeZipFile(java.util.zip.ZipFile zipFile) {
        closeQuietly(zipFile);
    }
}
