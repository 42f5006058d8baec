/*
 * Defines the task_sys_info table as reached through the app's content provider: its URIs, column
 * names, and the migrations that create it or add columns. Two optional columns, series_type and
 * end_time, may be missing on databases created before their migrations ran. isSeriesTypeSupported
 * and isEndTimeSupported probe for them once through hasColumn and cache the answer in static
 * fields for the rest of the process. Callers such as TaskMetricsDao use those flags to decide
 * whether to read, write or filter those columns.
 */
package com.zaltatro.framework.tasksys.limittime;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.DatabaseProvider;
import com.zaltatro.framework.database.upgrade.ColumnUtils;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;
import com.zaltatro.framework.database.upgrade.migration.VersionedMigration;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

import java.util.Collections;

public class TaskMetricsTable implements BaseColumns, DatabaseContract {

    /**
     * Null means not yet probed; after the first call it holds the probe result, including false
     * from a failed probe, for the rest of the process.
     */
    private static Boolean seriesTypeSupport;

    public static final String databaseClassName = DatabaseProvider.class.getName();

    // base URI for this provider
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY + "/task_sys_info");
    /**
     * Appends the DatabaseProvider class name as the last path segment of the task_sys_info base
     * URI; this is the URI every query and write here uses.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, databaseClassName);
    /**
     * Built the same way but from the PROVIDER_URI inherited from DatabaseContract rather than the
     * task_sys_info base.
     */
    public static final Uri ALT_CONTENT_URI = Uri.withAppendedPath(PROVIDER_URI, databaseClassName);

    public static final String USER_ID = "userid";
    public static final String TASK_ID = "task_id";
    public static final String METRICS_NAME = "metrics_name";
    public static final String METRICS_VALUE = "value";
    public static final String DATE = "date";
    public static final String END_TIME = "end_time";
    public static final String SERIES_TYPE = "series_type";

    /**
     * Creates the full current schema, including end_time and series_type, in one statement; IF
     * NOT EXISTS leaves an existing table untouched, so older tables get those columns only from
     * the migrations below.
     */
    public static final TableMigration createTableMigration(final int v) {
        return new CreateTableMigration("f650bf00-8439-11e9-ac5b-e0d55e1fde83", v,
                Collections
                        .singletonList(
                                "CREATE TABLE IF NOT EXISTS task_sys_info ("
                                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                        + USER_ID + " INTEGER,"
                                        + TASK_ID + " INTEGER,"
                                        + METRICS_NAME + " TEXT,"
                                        + METRICS_VALUE + " INTEGER,"
                                        + DATE + " LONG,"
                                        + END_TIME + " LONG,"
                                        + SERIES_TYPE + " INTEGER"
                                        + ");"));

    }

    /**
     * The first call runs a content provider query, and later calls return the cached value.
     */
    public static boolean isSeriesTypeSupported() {
        if (seriesTypeSupport == null) {
            seriesTypeSupport = hasColumn(SERIES_TYPE);
        }
        if (DebugLog.DEBUG) {
            DebugLog.debug("tasksys-log", "isSeriesTypeAddSuc is :" + seriesTypeSupport);
        }
        return seriesTypeSupport;
    }

    private static Boolean endTimeSupport;

    public static boolean isEndTimeSupported() {
        if (endTimeSupport == null) {
            endTimeSupport = hasColumn(END_TIME);
        }
        if (DebugLog.DEBUG) {
            DebugLog.debug("tasksys-log", "isSeriesTypeAddSuc is :" + seriesTypeSupport);
        }
        return endTimeSupport;
    }

    /**
     * Queries CONTENT_URI with a null projection so the cursor carries every column, and reports
     * whether the named one is among them; a null cursor or an exception gives false.
     */
    private static boolean hasColumn(String columnName) {
        boolean exist = false;
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver()
                    .query(CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex(columnName);
                if (index > -1) {
                    exist = true;
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (DebugLog.DEBUG) {
                DebugLog.debug("tasksys-log", "isSeriesTypeAddSuc is exist");
            }
        }
        return exist;
    }

    /**
     * Adds series_type with default 1 only if the column is absent, so existing rows are treated
     * as series 1 and running the migration again changes nothing.
     */
    public static final TableMigration seriesTypeMigration(int version) {
        return new VersionedMigration("3629f140-9060-11ea-98f3-e0d55e1fde83", version) {
            @Override
            public void migrate(Context context, DatabaseWrapper db) {

                boolean success = ColumnUtils.hasColumn(db, "task_sys_info", SERIES_TYPE);
                //增加series_type字段
                if (!success) {
                    db.execSQL("ALTER TABLE task_sys_info ADD COLUMN " + SERIES_TYPE + " INTEGER DEFAULT 1 ");
                }
            }
        };
    }

    /**
     * Adds end_time with default 0 only when missing, so rows predating it hold 0 until an insert
     * or update writes a parsed end time.
     */
    public static final TableMigration endTimeMigration(int version) {
        return new VersionedMigration("b9ce3b5e-9fe1-11ea-8a3a-e0d55e1f5c83", version) {
            @Override
            public void migrate(Context context, DatabaseWrapper db) {

                boolean success = ColumnUtils.hasColumn(db, "task_sys_info", END_TIME);
                //增加end_time字段，记录任务结束时间
                if (!success) {
                    db.execSQL("ALTER TABLE task_sys_info ADD COLUMN " + END_TIME + " LONG DEFAULT 0 ");
                }
            }
        };
    }
}
