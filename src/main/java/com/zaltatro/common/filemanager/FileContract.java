package com.zaltatro.common.filemanager;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/**
 * Contract of the file tables of the main database (file, file_downloading, file_holder), which
 * FileContentProvider serves (its URIs end in that provider's class name), and their step migrations.
 */
public class FileContract implements DatabaseContract {
    public static final String FILE_TABLE = "file";
    public static final String DOWNLOADING_TABLE = "file_downloading";
    public static final String HOLDER_TABLE = "file_holder";
    public static final Uri contentUri = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY + "/" + FILE_TABLE),
            "com.zaltatro.common.filemanager.FileContentProvider");

    private static TableMigration upgrade(String id, int version) {
        return new SchemaUpgrade(id, version, FILE_TABLE, DOWNLOADING_TABLE, HOLDER_TABLE);
    }

    public static TableMigration toVersion23(int version) {
        return upgrade("FileContract.toVersion23", version);
    }

    public static TableMigration toVersion37(int version) {
        return upgrade("FileContract.toVersion37", version);
    }

    public static TableMigration toVersion104(int version) {
        return upgrade("FileContract.toVersion104", version);
    }

    public static TableMigration toVersion115(int version) {
        return upgrade("FileContract.toVersion115", version);
    }

    public static TableMigration toVersion166(int version) {
        return upgrade("FileContract.toVersion166", version);
    }

    public static TableMigration toVersion185(int version) {
        return upgrade("FileContract.toVersion185", version);
    }

    public static TableMigration toVersion204(int version) {
        return upgrade("FileContract.toVersion204", version);
    }

    public static TableMigration toVersion220(int version) {
        return upgrade("FileContract.toVersion220", version);
    }
}
