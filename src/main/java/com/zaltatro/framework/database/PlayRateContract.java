/*
 * Defines where the play-count table svccplayrate is reached and how it is created. Each Uri
 * appends the DatabaseProvider class name to a base Uri, and createTable supplies the schema as a
 * migration.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

import java.util.Collections;

/**
 * 短视频播放次数统计表
 */
public class PlayRateContract implements BaseColumns, DatabaseContract {

   public  static final String pathSegment = DatabaseProvider.class.getName();

    public static final Uri baseUri = Uri.parse("content://" + authority + "/svccplayrate");

    public static final Uri contentUri = Uri.withAppendedPath(baseUri, pathSegment);

    public static final Uri secondaryUri = Uri.withAppendedPath(secondaryBaseUri, pathSegment);

    public static final Uri tertiaryUri = Uri.withAppendedPath(tertiaryBaseUri, pathSegment);

    /**
     * Wraps one CREATE TABLE IF NOT EXISTS statement in a migration tagged with the fixed id and
     * the given version. IF NOT EXISTS keeps a rerun from failing, and the UNIQUE line_mix_id
     * allows at most one counter row per id, starting at 1.
     */
    public static final TableMigration createTable(int version){
        return  new CreateTableMigration(
                "737e6373-baaf-11ea-b4b9-001cc232e4c3",
                version,
                Collections.singletonList("CREATE TABLE IF NOT EXISTS svccplayrate (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                        "line_mix_id TEXT UNIQUE NOT NULL ,"+
                        "rate_times INTEGER DEFAULT 1" +

                        ");"));
    }

}
