package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** Contract of the errormusic table of the main database (the hashes found wrong and the hashes that correct them); DatabaseProvider serves it. */
public class ErrorMusicTable implements DatabaseContract {
    public static final String TABLE_NAME = "errormusic";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static TableMigration toVersion29(int version) {
        return SchemaUpgrade.forTable("ErrorMusicTable.toVersion29", version, TABLE_NAME);
    }
}
