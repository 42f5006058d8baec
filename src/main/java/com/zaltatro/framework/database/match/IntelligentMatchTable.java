/*
 * Declares the intelligent_match table: its name, the content Uris the DAO addresses it by, its
 * column names, and a migration that creates it. The table has an autoincrement _id, integer local
 * music, mix and file ids, and text artist and track names. It has no uniqueness or NOT NULL
 * constraints, so several rows may share a local music id.
 */
package com.zaltatro.framework.database.match;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.DatabaseProvider;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;
import com.zaltatro.framework.database.upgrade.migration.VersionedMigration;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

public class IntelligentMatchTable implements BaseColumns, DatabaseContract {
    public static final String ownerClassName = DatabaseProvider.class.getName();

    public static final String TABLE = "intelligent_match";
    public static final Uri baseUri = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
    /**
     * The provider class name is appended as the last path segment, so the Uri is the table Uri
     * followed by that name.
     */
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, ownerClassName);
    /**
     * Built on the shared join Uri rather than the table Uri; IntelligentMatchDao sends its raw
     * join select statement here.
     */
    public static final Uri joinUri = Uri.withAppendedPath(BASE_JOIN_URI, ownerClassName);

    /**
     * 表智能匹配
     */
    public static final String COLUMN_LOCAL_MUSIC_ID = "column_local_music_id";

    public static final String COLUMN_MATCH_ARTIST_NAME = "column_match_artist_name";

    public static final String COLUMN_MATCH_TRACKER_NAME = "column_match_tracker_name";

    public static final String COLUMN_MATCH_MIX_ID = "column_match_mix_id";

    public static final String COLUMN_FILE_ID = "column_file_id";

    public static TableMigration createTable(int version) {
        // IF NOT EXISTS lets the migration run on a database that already has the table without
        // failing.
        return new VersionedMigration("c630ace1-aac8-11e8-b3e6-e0d55e1fcc3b", version) {
            @Override
            public void migrate(Context context, DatabaseWrapper database) {
                database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " " +
                        "(" +
                        BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        COLUMN_LOCAL_MUSIC_ID + " INTEGER, " +
                        COLUMN_MATCH_ARTIST_NAME + " TEXT, " +
                        COLUMN_MATCH_TRACKER_NAME + " TEXT, " +
                        COLUMN_MATCH_MIX_ID + " INTEGER, " +
                        COLUMN_FILE_ID + " INTEGER" +
                        " )");
            }
        };
    }
}
