/*
 * Declares the content URIs and the schema migrations for the searchrecommend table that
 * SearchRecommendDao reads and writes. createTable builds the full schema in one CREATE statement.
 * Each add*Column factory produces an AddColumnMigration carrying a single ALTER TABLE for one
 * column, aimed at tables that predate that column. Every factory takes the earliest version it
 * applies to and builds a new migration object on each call. The column names and types here must
 * agree with the CREATE statement and with the names the DAO uses.
 */
package com.zaltatro.framework.database;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.migration.AddColumnMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;
import com.zaltatro.framework.database.upgrade.migration.VersionedMigration;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

public class SearchRecommendTable implements DatabaseContract, BaseColumns {

    public static final String PATH = MusicContract.class.getName();
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY + "/searchrecommend");
    public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, PATH);
    public static final Uri ALT_CONTENT_URI = Uri.withAppendedPath(ALT_AUTHORITY, PATH);
    public static final Uri ALT_CONTENT_URI_2 = Uri.withAppendedPath(ALT_AUTHORITY_2, PATH);

    /**
     * Returns a VersionedMigration whose migrate runs the CREATE statement. That schema already
     * includes tabname, tabposition, intro, icontype, position and extra, the same columns the
     * factories below add.
     */
    public static TableMigration createTable(int earliestVersion) {
        return new VersionedMigration("2f61d27d-6fd4-11e9-92f6-9801a7a57529", earliestVersion) {
            @Override
            public void migrate(Context context, DatabaseWrapper database) {
                // 搜索推荐
                String sql = "CREATE TABLE IF NOT EXISTS searchrecommend ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                        + ",keyword TEXT"
                        + ",jumpurl TEXT"
                        + ",tabname TEXT"
                        + ",tabposition  INTEGER DEFAULT  0"
                        + ",intro TEXT"
                        + ",icontype  INTEGER DEFAULT  0"
                        + ",position  INTEGER DEFAULT  0"
                        + ",type INTEGER"
                        + ",extra TEXT"
                        + " );";
                // The three INTEGER DEFAULT 0 columns read 0 when an insert omits them, while type
                // and the TEXT columns read NULL. IF NOT EXISTS makes a rerun a no-op.
                database.execSQL(sql);
            }
        };
    }

    /**
     * Adds tabname as TEXT with no default, so rows already in the table read NULL for it.
     */
    public static TableMigration addTabNameColumn(int earliestVersion) {
        String uuid = "baba5d73-7e06-11e9-bbc8-9801a7a57529\n";
        String tableName = "searchrecommend";
        String columnName = "tabname";
        // For example, the statement comes out as ALTER TABLE searchrecommend ADD COLUMN tabname
        // TEXT. AddColumnMigration receives the table and column name alongside it.
        String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " TEXT";

        return new AddColumnMigration(uuid, earliestVersion, tableName, columnName, sql);
    }

    public static TableMigration addTabPositionColumn(int earliestVersion) {
        String uuid = "c7966c33-7e06-11e9-bbe1-9801a7a57529";
        String tableName = "searchrecommend";
        String columnName = "tabposition";
        // default 0 fills tabposition with 0 for existing rows, matching the DEFAULT 0 in
        // createTable.
        String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " INTEGER default 0";

        return new AddColumnMigration(uuid, earliestVersion, tableName, columnName, sql);
    }

    public static TableMigration addPositionColumn(int earliestVersion) {
        String uuid = "cc000ee1-7e06-11e9-ae67-9801a7a57529";
        String tableName = "searchrecommend";
        String columnName = "position";
        // Uses the same INTEGER default 0 form as tabposition, here for position.
        String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " INTEGER default 0";

        return new AddColumnMigration(uuid, earliestVersion, tableName, columnName, sql);
    }

    public static TableMigration addIconTypeColumn(int earliestVersion) {
        String uuid = "d20e6e00-7e06-11e9-a254-9801a7a57529";
        String tableName = "searchrecommend";
        String columnName = "icontype";
        // Same INTEGER default 0 pattern for icontype, so existing rows read 0.
        String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " INTEGER default 0";

        return new AddColumnMigration(uuid, earliestVersion, tableName, columnName, sql);
    }

    public static TableMigration addIntroColumn(int earliestVersion) {
        String uuid = "d65b3914-7e06-11e9-967f-9801a7a57529";
        String tableName = "searchrecommend";
        String columnName = "intro";
        // Like tabname, intro is TEXT without a default, so existing rows get NULL.
        String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " TEXT";

        return new AddColumnMigration(uuid, earliestVersion, tableName, columnName, sql);
    }

    public static TableMigration addExtraColumn(int earliestVersion) {
        String uuid = "41d2d68f-82cf-11ea-9874-acde48001122";
        String tableName = "searchrecommend";
        String columnName = "extra";
        // extra takes the TEXT form as well. SearchRecommendDao stores the RequestParams version
        // in it.
        String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " TEXT";

        return new AddColumnMigration(uuid, earliestVersion, tableName, columnName, sql);
    }

}
