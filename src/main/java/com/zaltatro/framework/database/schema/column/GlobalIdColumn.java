package com.zaltatro.framework.database.schema.column;

import com.zaltatro.framework.database.ColumnChecker;
import com.zaltatro.framework.database.PlaylistOperateTable;

/** Whether kugou_playlist_operate has its global_id column (older installs get it by migration). */
public class GlobalIdColumn {
    private static final ColumnChecker checker =
            new ColumnChecker(PlaylistOperateTable.playlistOperateUri, "global_id", "_id");

    public static boolean exists() {
        return checker.hasColumn();
    }
}
