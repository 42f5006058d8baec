/*
 * Declares the program_rec_statis exposure table: its name, content Uris and column names, plus a
 * creation migration that holds a single CREATE TABLE statement.
 */
package com.zaltatro.framework.database.program;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.DatabaseProvider;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

import java.util.Collections;

/**
 * @desc 节目或者专辑曝光表
 * _id              INTEGER              数据库自增标识
 * data_id          LONG                 对应节目或者专辑的id
 * data_type        INTEGER              类别
 * expose_time      LONG                 曝光时间
 */
public class ProgramRecStatisTable implements BaseColumns, DatabaseContract {

    public static final String ownerClassName = DatabaseProvider.class.getName();
    public static final String TABLE_PROGRAM_REC_STATIS = "program_rec_statis";

    public static final Uri baseUri = Uri.parse("content://" + AUTHORITY + "/" + TABLE_PROGRAM_REC_STATIS);
    /**
     * The Uri path is the table name followed by the provider class name, which is the Uri
     * ProgramRecStatisDao reads, inserts and deletes through.
     */
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, ownerClassName);
    public static final Uri joinUri = Uri.withAppendedPath(BASE_JOIN_URI, ownerClassName);

    public static final String DATA_ID = "data_id";
    public static final String EXPOSE_TIME = "expose_time";
    public static final String DATA_TYPE = "data_type";

    public static final TableMigration createTable(int version) {
        // The type name LONG contains no "INT", so SQLite gives these columns NUMERIC affinity;
        // whole numbers stored in them are still kept as integers. data_id must be non-null, and
        // data_type falls back to 0 when an insert omits it.
        return new CreateTableMigration("02b88ec0-a9f6-11ea-b757-e0d55e1f52d0", version,
                Collections.singletonList("CREATE TABLE IF NOT EXISTS " + TABLE_PROGRAM_REC_STATIS + " " + "" +
                        "(" +
                        BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        DATA_ID + " LONG NOT NULL," +
                        EXPOSE_TIME + " LONG," +
                        DATA_TYPE + " INTEGER DEFAULT 0 " +
                        ");"));
    }
}
