package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** Contract of the personal_fm_setting_song_after_896 table of the main database (the songs set for the personal radio); DatabaseProvider serves it. */
public class PersonalFmSettingSongTable implements DatabaseContract {
    public static final String TABLE_NAME = "personal_fm_setting_song_after_896";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static TableMigration toVersion102(int version) {
        return SchemaUpgrade.forTable("PersonalFmSettingSongTable.toVersion102", version, TABLE_NAME);
    }

    public static TableMigration toVersion119(int version) {
        return SchemaUpgrade.forTable("PersonalFmSettingSongTable.toVersion119", version, TABLE_NAME);
    }

    public static TableMigration toVersion120(int version) {
        return SchemaUpgrade.forTable("PersonalFmSettingSongTable.toVersion120", version, TABLE_NAME);
    }
}
