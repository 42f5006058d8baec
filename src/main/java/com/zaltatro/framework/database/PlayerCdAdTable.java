package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** Contract of the player_cd_ad table of the main database (the player disc ads); DatabaseProvider serves it. */
public class PlayerCdAdTable implements DatabaseContract {
    public static final String TABLE_NAME = "player_cd_ad";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static TableMigration toVersion31(int version) {
        return SchemaUpgrade.forTable("PlayerCdAdTable.toVersion31", version, TABLE_NAME);
    }

    public static TableMigration toVersion32(int version) {
        return SchemaUpgrade.forTable("PlayerCdAdTable.toVersion32", version, TABLE_NAME);
    }
}
