package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** Contract of the localmusic table of the main database (the songs of the device that the local-music list shows); DatabaseProvider serves it. */
public class LocalMusicTable implements DatabaseContract {
    public static final String TABLE_NAME = "localmusic";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static TableMigration toVersion114(int version) {
        return SchemaUpgrade.forTable("LocalMusicTable.toVersion114", version, TABLE_NAME);
    }

    public static TableMigration toVersion117(int version) {
        return SchemaUpgrade.forTable("LocalMusicTable.toVersion117", version, TABLE_NAME);
    }

    public static TableMigration toVersion121(int version) {
        return SchemaUpgrade.forTable("LocalMusicTable.toVersion121", version, TABLE_NAME);
    }

    public static TableMigration toVersion130(int version) {
        return SchemaUpgrade.forTable("LocalMusicTable.toVersion130", version, TABLE_NAME);
    }

    public static TableMigration toVersion199(int version) {
        return SchemaUpgrade.forTable("LocalMusicTable.toVersion199", version, TABLE_NAME);
    }
}
