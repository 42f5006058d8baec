/*
 * Provides the content URIs and the create-table migration for the paste-record table used by
 * FlowZoneUtils. The table holds an auto-increment _id and a single text column, record.
 */
package com.zaltatro.framework.database.pasterecord;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.DatabaseProvider;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

import java.util.Collections;

public class PlayerStateCallback
  implements BaseColumns, DatabaseContract
{
  /**
   * The provider class's fully qualified name becomes the final path segment of both CONTENT_URI
   * and LOCAL_CONTENT_URI.
   */
  public static final String TABLE_PATH = DatabaseProvider.class.getName();
    public static final Uri BASE_URI;
    public static final Uri CONTENT_URI;
    public static final Uri LOCAL_CONTENT_URI;

    static {
        // AUTHORITY and localIconView are constants inherited from DatabaseContract.
        BASE_URI = Uri.parse("content://" + AUTHORITY + "/link_identify_paste_record");
        CONTENT_URI = Uri.withAppendedPath(BASE_URI, TABLE_PATH);
        LOCAL_CONTENT_URI = Uri.withAppendedPath(localIconView, TABLE_PATH);
    }

    /**
     * Wraps a single CREATE TABLE IF NOT EXISTS statement with the caller's start value.
     * AUTOINCREMENT keeps SQLite from reusing _id values after rows are deleted.
     */
    public static final TableMigration createMigration(int start) {
        return new CreateTableMigration("7f2f35de-ee56-11ea-b395-e454e8d1581c", start,
                Collections.singletonList("CREATE TABLE IF NOT EXISTS link_identify_paste_record (_id INTEGER PRIMARY KEY AUTOINCREMENT,record TEXT );"));
    }
}
