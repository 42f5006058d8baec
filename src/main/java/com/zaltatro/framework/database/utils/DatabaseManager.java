package com.zaltatro.framework.database.utils;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.backup.BackupHelper;
import com.zaltatro.framework.database.backup.DatabaseBackupHelper;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one backup helper per database file of the app. A database is registered before it is first
 * opened, so registering restores its file from the backup when the file is missing.
 */
public class DatabaseManager {
    private static final DatabaseManager instance = new DatabaseManager();

    private final Map<String, BackupHelper> helpers = new HashMap<String, BackupHelper>();

    public static DatabaseManager getInstance() {
        return instance;
    }

    /** Registers the database once; the callback runs on a restored file before it is used. */
    public void register(Context context, String databaseName, boolean writeAheadLogging, int version,
            BackupHelper.RestoreCallback callback) {
        BackupHelper helper;
        synchronized (helpers) {
            if (helpers.containsKey(databaseName)) {
                return;
            }
            helper = new DatabaseBackupHelper(context.getApplicationContext(), databaseName, writeAheadLogging, version,
                    callback);
            helpers.put(databaseName, helper);
        }
        helper.restore();
    }

    public void registerDatabase(Context context, String databaseName, boolean writeAheadLogging, int version) {
        register(context, databaseName, writeAheadLogging, version, null);
    }

    /** Registers an open database by its file name (a file already registered is left as it is). */
    public void registerDatabase(DatabaseWrapper db) {
        registerDatabase(KGCommonApplication.getContext(), new File(db.getPath()).getName(), false, 1);
    }
}
