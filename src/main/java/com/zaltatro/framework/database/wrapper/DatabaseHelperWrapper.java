package com.zaltatro.framework.database.wrapper;

import android.content.Context;

import com.zaltatro.framework.database.KGSQLiteOpenHelper;

/**
 * The migrating helper that a provider hands out through getDatabaseHelper.
 */
public abstract class DatabaseHelperWrapper extends KGSQLiteOpenHelper {
    public DatabaseHelperWrapper(Context context, String name, DatabaseWrapper.CursorFactory factory, int version,
            DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }
}
