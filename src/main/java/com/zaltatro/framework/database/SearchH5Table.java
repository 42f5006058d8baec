package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

/** Contract of the searchh5dao table of the main database (the search pages and their expiry); DatabaseProvider serves it. */
public class SearchH5Table implements DatabaseContract {
    public static final String TABLE_NAME = "searchh5dao";
    /** The base of the row URIs that an insert returns. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static TableMigration toVersion98(int version) {
        return SchemaUpgrade.forTable("SearchH5Table.toVersion98", version, TABLE_NAME);
    }
}
