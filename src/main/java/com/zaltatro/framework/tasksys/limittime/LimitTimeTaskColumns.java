/*
 * Defines the limit_time_task table: its content URIs and the SQL migration that creates it. The
 * table has an auto-increment row id, user id, task id, end time, series type and a text value.
 * The migration is built with a fixed id and the caller's priority, which the upgrade system uses
 * to order it.
 */
package com.zaltatro.framework.tasksys.limittime;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;
import com.zaltatro.framework.database.DatabaseProvider;

import java.util.Collections;

/**
 * 限时任务数据表定义
 */
public class LimitTimeTaskColumns implements BaseColumns,
        DatabaseContract {
    /**
     * Appended to the URIs below as their last path segment.
     */
    public static final String tableName = DatabaseProvider.class.getName();

    public static final Uri baseUri = Uri.parse("content://" + AUTHORITY + "/limit_time_task");
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, tableName);
    /**
     * Same segment placed under the contract's shared BASE_URI instead of the table-specific base.
     */
    public static final Uri altContentUri = Uri.withAppendedPath(BASE_URI, tableName);

    public final static TableMigration createTableSpec(int priority) {
        String id = "96f53070-8f9d-11ea-a136-e0d55e1fde83";
        StringBuilder statement = new StringBuilder();
        statement.append("CREATE TABLE IF NOT EXISTS ");
        statement.append("limit_time_task").append(" (");
        statement.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        statement.append("userid").append(" INTEGER,");
        statement.append("task_id").append(" INTEGER,");
        // Holds whole seconds; LimitTimeTaskDao compares it with the current milliseconds divided
        // by 1000.
        statement.append("end_date").append(" LONG,");
        statement.append("series_type").append(" INTEGER,");
        statement.append("value").append(" TEXT");
        statement.append(");");
        return new CreateTableMigration(id, priority, Collections.singletonList(statement.toString()));
    }
}
