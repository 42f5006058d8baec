/*
 * Declares the blue_ad table: three content URIs built from the inherited showIncomeTag authority
 * and localIconView base, and two schema migrations. createTable returns a CreateTableMigration
 * that holds one CREATE statement. addTosvipColumn returns a migration that adds ad_tosvip to
 * tables that were made without it. Both take their version number from the caller.
 */
package com.zaltatro.framework.database;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.ColumnUtils;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;
import com.zaltatro.framework.database.upgrade.migration.VersionedMigration;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

import java.util.Collections;

public class BlueAdTable implements BaseColumns, DatabaseContract {

    /**
     * The class name of DatabaseProvider, appended as the last path segment of classUri and
     * aliasUri.
     */
    public static final String className = DatabaseProvider.class.getName();
    
    public static final Uri baseUri = Uri.parse("content://" + showIncomeTag + "/" + "blue_ad");

    public static final Uri classUri = Uri.withAppendedPath(baseUri, className);

    public static final Uri aliasUri = Uri.withAppendedPath(localIconView, className);
    /**
     * 建表
     */
    public static final TableMigration createTable(int version) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("blue_ad").append(" (");
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        // ad_id is UNIQUE, so a second insert with the same ad_id fails under SQLite's default
        // conflict handling. LONG is not a SQLite type name, so these columns get NUMERIC
        // affinity.
        sb.append("ad_id LONG UNIQUE,");
        sb.append("ad_title TEXT,");
        sb.append("ad_content TEXT,");
        sb.append("ad_btn_content TEXT,");
        sb.append("ad_precise INTEGER,");
        sb.append("ad_target TEXT,");
        sb.append("start_time LONG,");
        sb.append("end_time LONG,");
        sb.append("ad_type LONG,");
        sb.append("ad_extra TEXT ");
        // ad_tosvip defaults to 1 here, the same default addTosvipColumn uses, so fresh and
        // upgraded tables agree.
        sb.append(", ad_tosvip INTEGER DEFAULT  1");
        sb.append(",ad_query_user_id LONG DEFAULT 0 ");
        sb.append(", ad_showed_status INTEGER DEFAULT  0");
        sb.append(" );");
        
        return new CreateTableMigration("3732db80-d1f6-11e8-b7e5-e0d55e1fde83", version, Collections.singletonList(sb.toString()));
    }
    
    public static final TableMigration addTosvipColumn(int version){
        return new VersionedMigration("19396f40-1a49-11e9-a341-f48e38a50d0d", version) {

            @Override
            public void onCreate(Context context, DatabaseWrapper db) {
                // SQLite rejects ADD COLUMN for a column that already exists. This check stops the
                // migration from failing on tables that createTable built with ad_tosvip.
                if (!ColumnUtils.columnExists(db, "blue_ad", "ad_tosvip")) {
                    db.execSQL("ALTER TABLE blue_ad ADD COLUMN ad_tosvip INTEGER  DEFAULT  1");
                }
            }
        };
    }
}
