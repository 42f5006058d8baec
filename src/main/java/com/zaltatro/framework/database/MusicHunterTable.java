package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** Contract of the music_hunter_record table of the main database (the songs that music recognition found); DatabaseProvider serves it. */
public class MusicHunterTable implements DatabaseContract {
    public static final String TABLE_NAME = "music_hunter_record";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static TableMigration toVersion39(int version) {
        return SchemaUpgrade.forTable("MusicHunterTable.toVersion39", version, TABLE_NAME);
    }

    public static TableMigration toVersion65(int version) {
        return SchemaUpgrade.forTable("MusicHunterTable.toVersion65", version, TABLE_NAME);
    }
}
