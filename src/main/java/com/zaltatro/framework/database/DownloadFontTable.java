package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** Contract of the download_font table of the main database (the downloaded lyric fonts); DatabaseProvider serves it. */
public class DownloadFontTable implements DatabaseContract {
    public static final String TABLE_NAME = "download_font";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static TableMigration toVersion157(int version) {
        return SchemaUpgrade.forTable("DownloadFontTable.toVersion157", version, TABLE_NAME);
    }
}
