/*
 * Defines the content URIs and the creation migration for the follow_task_singer table, which
 * holds a follow time per user and singer; SingerFollowDao reads and writes it through
 * followTaskSingerUri.
 */
package com.zaltatro.framework.database.singer;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.DatabaseProvider;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

import java.util.Collections;

/***
 * 用户对歌手的任务数据表
 */
public class FollowTaskSingerTable implements BaseColumns, DatabaseContract {

    public static final String providerClassName = DatabaseProvider.class.getName();

    public static final Uri providerUri = Uri.withAppendedPath(BASE_CONTENT_URI, providerClassName);

    public static final Uri followTaskSingerBaseUri = Uri.parse("content://" + AUTHORITY + "/follow_task_singer");

    /**
     * SingerFollowDao addresses the table through this URI: the table path with the provider class
     * name appended as a final segment.
     */
    public static final Uri followTaskSingerUri = Uri.withAppendedPath(followTaskSingerBaseUri, providerClassName);

    /**
     * Builds a migration tagged with a fixed id and the given target version; its only statement
     * uses CREATE TABLE IF NOT EXISTS, so an existing table is left as it is.
     */
    public static final TableMigration createTable(int targetVersion) {
        return new CreateTableMigration("0e2facae-baaf-11ea-84a0-005056c00008", targetVersion, Collections.singletonList("CREATE TABLE IF NOT EXISTS follow_task_singer (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id INTEGER,singer_id INTEGER,show_follow_time INTEGER,last_update_time INTEGER);"));
    }
}
