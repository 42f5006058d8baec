package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** Contract of the audioclimax table of the main database (the climax section of each song); DatabaseProvider serves it. */
public class AudioClimaxTable implements DatabaseContract {
    public static final String TABLE_NAME = "audioclimax";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static TableMigration toVersion42(int version) {
        return SchemaUpgrade.forTable("AudioClimaxTable.toVersion42", version, TABLE_NAME);
    }
}
