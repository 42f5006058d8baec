/*
 * Declares the URIs for the ai_read_record table and the migration that creates it. recordItemUri,
 * the table path plus the provider class name, is the URI that AIReadRecordDao passes to every
 * query, insert, update and delete.
 */
package com.zaltatro.framework.database.program;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.DatabaseProvider;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

import java.util.Collections;

public class AIReadRecordTable implements BaseColumns, DatabaseContract {
    public static final String providerName = DatabaseProvider.class.getName();
    public static final Uri recordsUri = Uri.parse("content://" + authority + "/ai_read_record");
    public static final Uri recordItemUri = Uri.withAppendedPath(recordsUri, providerName);
    public static final Uri recordAltUri = Uri.withAppendedPath(DatabaseContract.altBaseUri, providerName);

    public static final TableMigration createTableMigration(int version) {
        // IF NOT EXISTS makes the statement harmless on a database that already has the table. _id
        // is AUTOINCREMENT, so ids of deleted rows are not handed out again.
        return new CreateTableMigration("3fcd9ae3-c666-11ea-8a09-e454e8be50f4", version, Collections.singletonList("CREATE TABLE IF NOT EXISTS ai_read_record (_id INTEGER PRIMARY KEY AUTOINCREMENT,content TEXT,status INTEGER,title TEXT,date_time LONG,person_type TEXT,speed INTEGER,tone INTEGER );"));
    }
}
