package com.zaltatro.framework.database.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.zaltatro.android.common.entity.LocalSongInfo;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Finds the file behind what another app hands over: a media-store track by its id, the path of a
 * content URI, or a copy of the content in the app's own folder when it has no path.
 */
public class CursorQueryHelper {

    /** The media store's audio track of the id, or null. */
    public static LocalSongInfo queryTrackById(Context context, long id) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        String path = queryPath(context, uri);
        return path == null ? null : new LocalSongInfo(id, path);
    }

    /** The file path that the content URI stands for, or null. */
    public static String queryPathByUri(Context context, Uri uri) {
        return queryPath(context, uri);
    }

    /** Copies the content into the app's download folder under its display name; the copy's path, or null. */
    public static String copyPathByUri(Context context, Uri uri) {
        String name = queryDisplayName(context, uri);
        if (name == null) {
            name = "shared_" + System.currentTimeMillis();
        }
        File dir = new File(StoragePaths.downloadDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, new File(name).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            DebugLog.e(e);
            target.delete();
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    private static String queryPath(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String queryDisplayName(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
