package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** Contract of the localalbum table of the main database (the albums of the local songs); DatabaseProvider serves it. */
public class LocalAlbumTable implements DatabaseContract {
    public static final String TABLE_NAME = "localalbum";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static TableMigration toVersion55(int version) {
        return SchemaUpgrade.forTable("LocalAlbumTable.toVersion55", version, TABLE_NAME);
    }

    public static TableMigration toVersion146(int version) {
        return SchemaUpgrade.forTable("LocalAlbumTable.toVersion146", version, TABLE_NAME);
    }
}
