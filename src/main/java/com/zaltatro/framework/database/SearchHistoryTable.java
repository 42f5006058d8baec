/*
 * Declares the content URIs and the creation migration for the searchhistory table, which stores
 * one keyword per row under an autoincrement _id. createTable returns a VersionedMigration whose
 * migrate builds the CREATE statement and executes it on the DatabaseWrapper it is given.
 */
package com.zaltatro.framework.database;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;
import com.zaltatro.framework.database.upgrade.migration.VersionedMigration;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

public class SearchHistoryTable implements DatabaseContract, BaseColumns {

    public static final String PATH = MusicContract.class.getName();
    /**
     * BASE_URI names the searchhistory path under AUTHORITY. CONTENT_URI and both ALT URIs add
     * PATH as an extra segment.
     */
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY + "/searchhistory");
    public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, PATH);
    public static final Uri ALT_CONTENT_URI = Uri.withAppendedPath(ALT_AUTHORITY, PATH);
    public static final Uri ALT_CONTENT_URI_2 = Uri.withAppendedPath(ALT_AUTHORITY_2, PATH);

    public static TableMigration createTable(int earliestVersion) {
        return new VersionedMigration("685ad117-6fd7-11e9-9964-9801a7a57529", earliestVersion) {
            @Override
            public void migrate(Context context, DatabaseWrapper database) {
                // 搜索历史
                String sql = "CREATE TABLE IF NOT EXISTS searchhistory ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                        + ",keyword TEXT"
                        + ");";
                // Because the statement has IF NOT EXISTS, running it again leaves an existing
                // table and its stored keywords untouched.
                database.execSQL(sql);
            }
        };
    }
}
