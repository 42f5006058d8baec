package com.zaltatro.framework.database.upgrade.migration;

import com.zaltatro.framework.database.ColumnChecker;
import com.zaltatro.framework.database.RecentPlaylistTable;

/** Whether the migration that adds global_id to recentplaylist has run on this install. */
public class GlobalIdMigration {
    private static final ColumnChecker checker =
            new ColumnChecker(RecentPlaylistTable.recentPlaylistUri, "global_id", "_id");

    public static boolean isColumnAdded() {
        return checker.hasColumn();
    }
}
