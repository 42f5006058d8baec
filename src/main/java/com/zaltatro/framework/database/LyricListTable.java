package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** Contract of the lyriclist table of the main database (the lyrics chosen for the songs); DatabaseProvider serves it. */
public class LyricListTable implements DatabaseContract {
    public static final String TABLE_NAME = "lyriclist";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static TableMigration toVersion10(int version) {
        return SchemaUpgrade.forTable("LyricListTable.toVersion10", version, TABLE_NAME);
    }

    public static TableMigration toVersion149(int version) {
        return SchemaUpgrade.forTable("LyricListTable.toVersion149", version, TABLE_NAME);
    }

    public static TableMigration toVersion150(int version) {
        return SchemaUpgrade.forTable("LyricListTable.toVersion150", version, TABLE_NAME);
    }

    public static TableMigration toVersion181(int version) {
        return SchemaUpgrade.forTable("LyricListTable.toVersion181", version, TABLE_NAME);
    }

    public static TableMigration toVersion218(int version) {
        return SchemaUpgrade.forTable("LyricListTable.toVersion218", version, TABLE_NAME);
    }
}
