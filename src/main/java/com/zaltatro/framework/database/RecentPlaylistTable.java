/*
 * Defines the recent playlist table's content URIs and its two schema migrations. The create
 * migration builds the whole table with an autoincrement _id and the columns that
 * RecentPlaylistManager reads and writes. The second migration targets musiclib_id with its own
 * ALTER statement, the only place here that gives a column a default.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.migration.AddColumnMigration;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

import java.util.Collections;

public class RecentPlaylistTable implements BaseColumns, DatabaseContract {
    public static final String className = DatabaseProvider.class.getName();
    public static final Uri contentUri = Uri.parse("content://" + AUTHORITY + "/" + "recentplaylist");
    /**
     * Every query, update and delete in RecentPlaylistManager goes through this URI.
     */
    public static final Uri recentPlaylistUri = Uri.withAppendedPath(contentUri, className);
    public static final Uri recentPlaylistTagUri = Uri.withAppendedPath(BASE_URI, className);

    /**
     * IF NOT EXISTS lets the statement run against a database that already has the table without
     * error.
     */
    public static final TableMigration getCreateTableMigration(int version) {
        return new CreateTableMigration(
                "91a7718e-349a-11e7-a24f-f48e38a6dce6",
                version,
                Collections.singletonList(
                        "CREATE TABLE IF NOT EXISTS recentplaylist (" +
                                RecentPlaylistTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                                "global_id TEXT," +
                                "list_id INTEGER," +
                                "list_count INTEGER," +
                                "lastplaytime INTEGER," +
                                "special_id INTEGER," +
                                "list_type INTEGER," +
                                "list_source INTEGER," +
                                "source_type INTEGER," +
                                "user_id INTEGER," +
                                "list_user_id INTEGER," +
                                "is_album INTEGER," +
                                "singer_name TEXT," +
                                "list_img TEXT," +
                                "list_name TEXT," +
                                "musiclib_id INTEGER" +
                                ");"
                )
        );
    }

    /**
     * The CREATE statement above already includes musiclib_id with no default; this ALTER is the
     * one that sets DEFAULT 0.
     */
    public static final TableMigration getMusicLibIdMigration(int version) {
        return new AddColumnMigration(
                "7f276fc6-349c-11e7-a24f-f48e38a6dce6",
                version,
                "recentplaylist",
                "musiclib_id",
                "ALTER TABLE recentplaylist ADD COLUMN "
						+ "musiclib_id INTEGER DEFAULT 0"
        );
    }
}
