/*
 * Declares the content URIs for the album_avatar table and builds the migration that creates it,
 * with an id column plus album id, avatar number and album download time columns.
 */
package com.zaltatro.framework.database.albumavatar;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.DatabaseProvider;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

import java.util.Collections;

public class AlbumAvatarTable implements BaseColumns, DatabaseContract {
    private static final String baseUri = ("content://" + databaseAuthority) + '/';
    public static final Uri albumAvatarUri = Uri.parse((baseUri + "album_avatar"));
    /**
     * Adds the DatabaseProvider class name as one more path segment after album_avatar.
     */
    public static final Uri albumAvatarTableUri = Uri.withAppendedPath(albumAvatarUri, DatabaseProvider.class.getName());

    /**
     * IF NOT EXISTS lets the statement run on a database that already has the table without
     * failing; the argument is passed to the migration unchanged.
     */
    public static final TableMigration createTableRequest(int i) {
        return new CreateTableMigration("a50bbca4-3499-11e7-a24f-f48e38a6dce6", i, Collections.singletonList("CREATE TABLE IF NOT EXISTS album_avatar (_id INTEGER PRIMARY KEY AUTOINCREMENT,album_id INTEGER,avatar_num INTEGER,album_down_time INTEGER)"));
    }
}
