package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/**
 * Contract of the localmusic_fee_status table of the main database: the fee state last found for
 * each local song (by its hash and mix id); DatabaseProvider serves it.
 */
public class LocalMusicFeeStatusTable implements DatabaseContract {
    public static final String TABLE_NAME = "localmusic_fee_status";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String createTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,hash TEXT COLLATE NOCASE,mix_id INTEGER DEFAULT 0,"
            + "fee_status INTEGER DEFAULT 0,update_time INTEGER);";

    public static TableMigration toVersion111(int version) {
        return SchemaUpgrade.forTable("LocalMusicFeeStatusTable.toVersion111", version, TABLE_NAME);
    }

    public static TableMigration toVersion129(int version) {
        return SchemaUpgrade.forTable("LocalMusicFeeStatusTable.toVersion129", version, TABLE_NAME);
    }

    public static TableMigration toVersion131(int version) {
        return SchemaUpgrade.forTable("LocalMusicFeeStatusTable.toVersion131", version, TABLE_NAME);
    }

    public static TableMigration toVersion132(int version) {
        return SchemaUpgrade.forTable("LocalMusicFeeStatusTable.toVersion132", version, TABLE_NAME);
    }

    public static TableMigration toVersion140(int version) {
        return SchemaUpgrade.forTable("LocalMusicFeeStatusTable.toVersion140", version, TABLE_NAME);
    }
}
