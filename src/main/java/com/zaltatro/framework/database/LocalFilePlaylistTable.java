/*
 * Declares the content URIs and the creation migration for the localfileplaylist table, where each
 * row pairs a local_play_list_id with a song_id. The URIs are built once, when the class loads,
 * from the DatabaseContract authorities plus the fixed PATH segment. createTable returns a
 * VersionedMigration whose migrate executes the CREATE statement on the DatabaseWrapper it
 * receives.
 */
package com.zaltatro.framework.database;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;
import com.zaltatro.framework.database.upgrade.migration.VersionedMigration;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

public class LocalFilePlaylistTable implements DatabaseContract, BaseColumns {
    public static final String PATH = MusicContract.class.getName();
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY + "/localfileplaylist");
    /**
     * CONTENT_URI is BASE_URI with PATH appended as one more segment. The ALT URIs append the same
     * PATH to the alternative authority URIs instead of to a table path.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, PATH);
    public static final Uri ALT_CONTENT_URI = Uri.withAppendedPath(ALT_AUTHORITY, PATH);
    public static final Uri ALT_CONTENT_URI_2 = Uri.withAppendedPath(ALT_AUTHORITY_2, PATH);

    public static TableMigration createTable(int earliestVersion) {
        return new VersionedMigration("b0822d30-f63d-11e9-8470-e0d55e1fcc3b", earliestVersion) {
            @Override
            public void migrate(Context context, DatabaseWrapper database) {
                // IF NOT EXISTS lets the migration run against a database that already has the
                // table without failing.
                String sql = "CREATE TABLE IF NOT EXISTS localfileplaylist ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                        + ",local_play_list_id INTEGER"
                        + ", song_id INTEGER"
                        + " );";
                database.execSQL(sql);
            }
        };
    }
}
