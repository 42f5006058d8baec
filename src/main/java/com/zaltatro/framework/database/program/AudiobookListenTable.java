/*
 * Defines the audiobook_listen_records table: its name, content URIs, MIME types and the migration
 * that creates it. tableClassUri is the URI that AudiobookListenRecordDao passes to every resolver
 * call. tableName is also spliced into that class's duplicate-pruning subquery.
 */
package com.zaltatro.framework.database.program;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.DatabaseProvider;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

import java.util.Collections;

public class AudiobookListenTable implements BaseColumns, DatabaseContract {
    public static String tableName = "audiobook_listen_records";
    private static final String baseUriPrefix = "content://" + authority + "/";
    public static final Uri tableUri = Uri.parse(baseUriPrefix + tableName);
    public static final Uri tableClassUri = Uri.withAppendedPath(tableUri, DatabaseProvider.class.getName());
    /**
     * No _id column is declared, so rows are identified by SQLite's implicit rowid, which
     * deleteDuplicateRecords selects on. audiohash uses NOCASE, so equality and GROUP BY on it
     * ignore case.
     */
    public static final String createTableSql = "CREATE TABLE IF NOT EXISTS " + tableName
            + " (audioid INTEGER DEFAULT 0,audiohash TEXT COLLATE NOCASE,modified_date INTEGER,user_id INTEGER,position INTEGER DEFAULT 0,duration INTEGER DEFAULT 0)";
    public static final String dirMimeType = "vnd.android.cursor.dir/" + tableName;
    /**
     * The dir and item MIME types follow the platform's vnd.android.cursor prefixes, with the
     * table name as the subtype.
     */
    public static final String itemMimeType = "vnd.android.cursor.item/" + tableName;

    public static final TableMigration createTableMigration(int version) {
        return new CreateTableMigration("a295531fe-6d4a-11e8-b865-d46d6d5db628", version, Collections.singletonList(createTableSql));
    }
}
