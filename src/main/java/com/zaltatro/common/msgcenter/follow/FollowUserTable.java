package com.zaltatro.common.msgcenter.follow;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

import java.util.Collections;

/** Contract of the kg_follow_user table (the users whom each signed-in user follows), which FileContentProvider serves. */
public class FollowUserTable implements DatabaseContract {
    public static final String TABLE_NAME = "kg_follow_user";
    public static final Uri contentUri = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME),
            "com.zaltatro.common.filemanager.FileContentProvider");
    public static final String createTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER NOT NULL ,myuid INTEGER NOT NULL, UNIQUE(uid, myuid));";

    public static TableMigration createTable(int version) {
        return new CreateTableMigration("FollowUserTable.createTable", version, Collections.singletonList(createTableSql));
    }
}
