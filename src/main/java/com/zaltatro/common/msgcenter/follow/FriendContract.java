/*
 * Declares the contacts_kg_friend table: its content URIs under the DatabaseContract.showIncomeTag
 * authority and the migration that creates it. contentUriDir appends the FileContentProvider class
 * name as an extra path segment, while remoteContentUri attaches that segment to localIconView.
 */
package com.zaltatro.common.msgcenter.follow;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.filemanager.FileContentProvider;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

import java.util.Collections;

public class FriendContract implements BaseColumns, DatabaseContract {
    public static final String pathSegment = FileContentProvider.class.getName();
    public static final Uri contentUri = Uri.parse("content://" + DatabaseContract.showIncomeTag + "/contacts_kg_friend");
    public static final Uri contentUriDir = Uri.withAppendedPath(contentUri, pathSegment);
    public static final Uri remoteContentUri = Uri.withAppendedPath(localIconView, pathSegment);

    /**
     * IF NOT EXISTS keeps a rerun from failing on an existing table. Every column except _id is
     * NOT NULL, and UNIQUE(mobile) allows only one row per mobile value.
     */
    public static final TableMigration createTable(int version) {
        return new CreateTableMigration("d236c7f0-3499-11e7-a24f-f48e38a6dce6",
                version,
                Collections.singletonList("CREATE TABLE IF NOT EXISTS contacts_kg_friend (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "user_id INTEGER NOT NULL ," +
                        "user_name TEXT NOT NULL ," +
                        "mobile TEXT NOT NULL ," +
                        "nick_name TEXT NOT NULL," +
                        "pic TEXT NOT NULL," +
                        "UNIQUE(mobile));"));
    }
}
