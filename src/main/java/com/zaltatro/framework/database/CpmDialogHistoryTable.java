/*
 * Declares the cpm_dialog_history table of ad display records, its content URIs, and the single
 * migration that creates it.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

import java.util.Collections;

/**
 * 插屏广告展示记录
 */
public class CpmDialogHistoryTable implements BaseColumns, DatabaseContract {

	public static final String className = DatabaseProvider.class.getName();
	
	public static final Uri baseUri = Uri.parse("content://" + showIncomeTag + "/" + "cpm_dialog_history");

	public static final Uri classUri = Uri.withAppendedPath(baseUri, className);

	public static final Uri aliasUri = Uri.withAppendedPath(localIconView, className);

	
	/**
     * 建表
     */
    public static final TableMigration createTable(int version) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("cpm_dialog_history").append(" (");
        // Unlike blue_ad, ad_id here has no UNIQUE constraint, so one ad can have any number of
        // rows, one for each record inserted.
        sb.append(_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("ad_id INTEGER,");
        sb.append("start_time LONG,");
        sb.append("end_time LONG,");
        sb.append("show_time LONG,");
        // Each time is stored twice, as a LONG column and as a separate TEXT column. Writers set
        // both columns themselves; the schema does not derive one from the other.
        sb.append("start_time_format TEXT , ");
        sb.append("end_time_format TEXT , ");
        sb.append("show_time_format TEXT ");
        sb.append(" );");
        // The statement goes to the migration as a one-element list, along with the caller's
        // version.
        return new CreateTableMigration("9c0e9fde-59a9-11e9-8163-f48e38a50d0d", version, Collections.singletonList(sb.toString()));
    }
}
