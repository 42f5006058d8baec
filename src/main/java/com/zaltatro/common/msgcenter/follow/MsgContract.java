/*
 * Content URIs for the msg table, plus the migration step that adds its msgtype column.
 */
package com.zaltatro.common.msgcenter.follow;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.filemanager.FileContentProvider;
import com.zaltatro.framework.database.upgrade.migration.AddColumnMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

public class MsgContract implements BaseColumns {
    public static final String pathSegment = FileContentProvider.class.getName();
    public static final Uri contentUri = Uri.parse("content://" + DatabaseContract.showIncomeTag + "/msg");
    public static final Uri contentUriDir = Uri.withAppendedPath(contentUri, "");
    public static final Uri remoteContentUri = Uri.withAppendedPath(Uri.parse("content://" + DatabaseContract.showIncomeTag + "/msg"), pathSegment);

    /**
     * Adds a column rather than creating the table. DEFAULT 0 is required because SQLite rejects
     * ADD COLUMN with NOT NULL unless a non-null default is given; existing rows receive 0.
     */
    public static TableMigration createTable(int version) {
        return new AddColumnMigration("0dba2af4-349c-11e7-a24f-f48e38a6dce6",
                version, "msg", "msgtype",
                "ALTER TABLE msg ADD COLUMN msgtype INTEGER NOT NULL DEFAULT 0 ");
    }
}
