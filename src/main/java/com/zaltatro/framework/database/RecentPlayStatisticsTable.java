package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** Contract of the recent_play_statistics table of the main database (the play statistics of the songs played lately); DatabaseProvider serves it. */
public class RecentPlayStatisticsTable implements DatabaseContract {
    public static final String TABLE_NAME = "recent_play_statistics";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static TableMigration toVersion83(int version) {
        return SchemaUpgrade.forTable("RecentPlayStatisticsTable.toVersion83", version, TABLE_NAME);
    }

    public static TableMigration toVersion118(int version) {
        return SchemaUpgrade.forTable("RecentPlayStatisticsTable.toVersion118", version, TABLE_NAME);
    }
}
