package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** Contract of the lyricscanstatus table of the main database (the lyric scan state of each song hash); DatabaseProvider serves it. */
public class LyricScanStatusTable implements DatabaseContract {
    public static final String TABLE_NAME = "lyricscanstatus";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static TableMigration toVersion87(int version) {
        return SchemaUpgrade.forTable("LyricScanStatusTable.toVersion87", version, TABLE_NAME);
    }
}
