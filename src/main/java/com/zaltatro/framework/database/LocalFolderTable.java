/*
 * Declares the localfolder table of folder paths and integer weights, its content URIs, and a
 * migration that creates it.
 */
package com.zaltatro.framework.database;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;
import com.zaltatro.framework.database.upgrade.migration.VersionedMigration;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

/**
 * 本地歌曲的目录权重表
 */
public class LocalFolderTable implements BaseColumns, DatabaseContract {

	public static final String className = DatabaseProvider.class.getName();

	public static final Uri baseUri = Uri.parse("content://" + showIncomeTag + "/" + "localfolder");

	public static final Uri classUri = Uri.withAppendedPath(baseUri, className);

	public static final Uri aliasUri = Uri.withAppendedPath(localIconView, className);

	/**
	 * A third URI, built on the inherited mvIconView base in the same way aliasUri is built on
	 * localIconView.
	 */
	public static final Uri historyUri = Uri.withAppendedPath(mvIconView, className);

	public static TableMigration createTable(int version) {
		// The CREATE statement is built and run only when onCreate is called with a database, not
		// when this factory is called.
		return new VersionedMigration("1d1699cf-13f0-11e9-8443-e0d55e1fcc3b", version) {
			
			@Override
			public void onCreate(Context context, DatabaseWrapper db) {
				StringBuilder sb = new StringBuilder();
				sb.append("CREATE TABLE IF NOT EXISTS ");
				sb.append("localfolder (");
				
				sb.append(_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
				// file_path has no UNIQUE constraint, so the path-based updates and deletes in
				// LocalFolderDao affect every row that shares a path.
				sb.append("file_path TEXT,");
				sb.append("weight INTEGER");
				sb.append(" );");
				db.execSQL(sb.toString());
			}
		};
	}
}
