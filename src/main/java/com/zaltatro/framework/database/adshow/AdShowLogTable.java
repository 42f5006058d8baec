/*
 * Declares the content URIs for the zhuangji_ad_show_log table and builds the migration that
 * creates it. Each derived URI takes the provider class name as its final path segment.
 */
package com.zaltatro.framework.database.adshow;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.DatabaseProvider;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

import java.util.Collections;

/**
 * zhuangji_ad_show_log table
 */
public class AdShowLogTable implements BaseColumns, DatabaseContract {
	public static final String authority = DatabaseProvider.class.getName();
	public static final Uri CONTENT_URI = Uri.parse("content://" + AdShowLogTable.showIncomeTag + "/zhuangji_ad_show_log");
	public static final Uri CONTENT_PATH_URI = Uri.withAppendedPath(CONTENT_URI, authority);
	public static final Uri ID_URI = Uri.withAppendedPath(localIconView, authority);
	/**
	 * The migration carries a fixed identifier, the caller's version and one statement; IF NOT
	 * EXISTS lets the statement run again without failing on an existing table.
	 */
	public static final TableMigration createTable(int currentVersion) {
		return new CreateTableMigration("13bb147a-02c3-11ea-ac4e-e0d55e1f5c35",currentVersion, Collections.singletonList(
				"CREATE TABLE IF NOT EXISTS zhuangji_ad_show_log (_id INTEGER PRIMARY KEY AUTOINCREMENT,unique_key TEXT,content TEXT,is_ad INTEGER ,showtimes INTEGER,last_update_ts LONG );"));
	}
	
	
}
