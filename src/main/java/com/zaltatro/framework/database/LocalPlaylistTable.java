/*
 * Declares the content URIs and the creation migration for the localplaylist table. Each row has
 * columns for name, author, source, cover URL, library id, global collection id and
 * last_add_music_time. The URIs are fixed at class load from the DatabaseContract authorities and
 * PATH. createTable wraps the CREATE statement in a VersionedMigration bound to earliestVersion.
 */
package com.zaltatro.framework.database;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;
import com.zaltatro.framework.database.upgrade.migration.VersionedMigration;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

public class LocalPlaylistTable implements DatabaseContract, BaseColumns {
    public static final String PATH = MusicContract.class.getName();
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY + "/localplaylist");
    public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, PATH);
    public static final Uri ALT_CONTENT_URI = Uri.withAppendedPath(ALT_AUTHORITY, PATH);
    public static final Uri ALT_CONTENT_URI_2 = Uri.withAppendedPath(ALT_AUTHORITY_2, PATH);

    public static TableMigration createTable(int earliestVersion) {
        return new VersionedMigration("ece688c0-f63d-11e9-a0e2-e0d55e1fcc3b", earliestVersion) {
            @Override
            public void migrate(Context context, DatabaseWrapper database) {
                // Only _id is constrained. Every other column is nullable with no default, so a
                // column left out of an insert reads back as NULL. IF NOT EXISTS keeps a rerun on
                // an existing table from failing.
                String sql = "CREATE TABLE IF NOT EXISTS localplaylist ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                        + ",global_collection_id TEXT"
                        + ",play_list_source INTEGER"
                        + ",cover_url TEXT"
                        + ",last_add_music_time INTEGER"
                        + ",music_lib_id INTEGER"
                        + ",play_list_name TEXT"
                        + ",play_list_author TEXT"
                        + " );";
                database.execSQL(sql);
            }
        };
    }
}
