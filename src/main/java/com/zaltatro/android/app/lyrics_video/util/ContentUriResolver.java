package com.zaltatro.android.app.lyrics_video.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the image URIs that the pickers give into file paths, and names a drawable of the app
 * as a URI so that it can stand in a list of picked images.
 */
public final class ContentUriResolver {
    private ContentUriResolver() {
    }

    /**
     * The file path of a file: or content: URI (the media store's file column); null when the URI
     * names no file that can be found.
     */
    public static String getPath(ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme) || resolver == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return column < 0 ? null : cursor.getString(column);
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static String getRealPath(ContentResolver resolver, Uri uri) {
        return getPath(resolver, uri);
    }

    public static String getFilePath(ContentResolver resolver, Uri uri) {
        return getPath(resolver, uri);
    }

    public static String getPathFromUri(ContentResolver resolver, Uri uri) {
        return getPath(resolver, uri);
    }

    public static String resolvePath(ContentResolver resolver, Uri uri) {
        return getPath(resolver, uri);
    }

    /** android.resource://package/id of one of the app's drawables. */
    public static Uri getResourceUri(Context context, int resId) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName())
                .appendPath(String.valueOf(resId))
                .build();
    }
}
