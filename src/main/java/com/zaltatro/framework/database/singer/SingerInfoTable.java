/*
 * Defines the content URIs and the creation migration for the singer_info table, which
 * SingerInfoDao uses to store each singer's id, name and avatar.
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
 * 歌手信息数据表
 */
public class SingerInfoTable implements BaseColumns, DatabaseContract {

    public static final String providerClassName = DatabaseProvider.class.getName();

    public static final Uri providerUri = Uri.withAppendedPath(BASE_CONTENT_URI, providerClassName);

    public static final Uri singerInfoBaseUri = Uri.parse("content://" + AUTHORITY + "/singer_info");

    /**
     * SingerInfoDao addresses the table through this URI: the table path with the provider class
     * name appended.
     */
    public static final Uri singerInfoUri = Uri.withAppendedPath(singerInfoBaseUri, providerClassName);

    /**
     * singer_id is declared TEXT here, so the integer ids the DAO writes are stored as text and
     * matched by their string form.
     */
    public static final TableMigration createTable(int targetVersion) {
        return new CreateTableMigration("5cad6611-8496-11ea-a9eb-005056c00008", targetVersion, Collections.singletonList("CREATE TABLE IF NOT EXISTS singer_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,singer_id TEXT,singer_name TEXT,Avatar TEXT);"));
    }

}
