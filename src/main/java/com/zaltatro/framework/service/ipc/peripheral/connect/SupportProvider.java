/*
 * Content provider whose authority comes from AppConfig.resolveAuthority. ServiceRouter turns it
 * into the content URI that fore-process code targets. Each data method does nothing and returns 0
 * or null, so callers receive no rows, inserted URIs or MIME types from it.
 */
package com.zaltatro.framework.service.ipc.peripheral.connect;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.common.app.AppConfig;
import com.zaltatro.framework.service.ipc.core.RemoteConnector;

public class SupportProvider extends RemoteConnector.AdhesiveProvider {
    public static final String authority = AppConfig.resolveAuthority("com.zaltatro.android.remix.ipc.SupportProvider");

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
