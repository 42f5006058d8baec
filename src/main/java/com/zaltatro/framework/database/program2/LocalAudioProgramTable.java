package com.zaltatro.framework.database.program2;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;

import com.zaltatro.framework.database.DatabaseProvider;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

import java.util.Collections;

/**
 * Schema and content URIs for the program_localaudio table. AUTHORITY, secondaryBaseUri and
 * tertiaryBaseUri come from DatabaseContract.
 */
public class LocalAudioProgramTable implements BaseColumns, DatabaseContract {
    public static final String tablePath = DatabaseProvider.class.getName();
    public static final Uri baseUri = Uri.parse("content://" + AUTHORITY + "/program_localaudio");
    /**
     * Every URI ends with the provider's class name as its last path segment, so each of these has
     * the form .../program_localaudio/com.zaltatro.framework.database.DatabaseProvider.
     */
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, tablePath);
    public static final Uri secondaryUri = Uri.withAppendedPath(secondaryBaseUri, tablePath);
    public static final Uri tertiaryUri = Uri.withAppendedPath(tertiaryBaseUri, tablePath);

    /**
     * IF NOT EXISTS makes rerunning this step on an existing table a no-op.
     */
    public static final TableMigration createTable(int version) {
        return new CreateTableMigration("a2171680-3f26-11e9-b13f-e0d55e1f52d0", version, Collections.singletonList(
                "CREATE TABLE IF NOT EXISTS program_localaudio (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "songid INTEGER," +
                "fileid INTEGER," +
                "addedtime INTEGER," +
                "lastmotifytime INTEGER," +
                "pro_sort INTEGER DEFAULT 0," +
                "mix_id INTEGER DEFAULT 0," +
                "fee_album_id TEXT," +
                "is_delete INTEGER DEFAULT 0" +
                ");"));
    }
}
