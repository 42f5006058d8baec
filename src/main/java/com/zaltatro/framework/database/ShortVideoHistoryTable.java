/*
 * Declares short_video_history, its two content URIs, and migrations that either create the table
 * or add videoid, mixid, create_time, count and row_id. ShortVideoHistoryDao deletes and checks
 * columns through itemUri, and runs its SELECT statements through queryUri.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.migration.AddColumnMigration;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

import java.util.Collections;

/**
 * 短视频播放记录
 */
public class ShortVideoHistoryTable implements BaseColumns, DatabaseContract {

	public static final String className = DatabaseProvider.class.getName();

	public static final Uri baseUri = Uri.parse("content://" + showIncomeTag + "/" + "short_video_history");

	/**
	 * Used by ShortVideoHistoryDao for the history delete and for both ColumnChecker instances.
	 */
	public static final Uri itemUri = Uri.withAppendedPath(baseUri, className);

	/**
	 * Used by ShortVideoHistoryDao, which passes its full SELECT text as the selection argument on
	 * this URI.
	 */
	public static final Uri queryUri = Uri.withAppendedPath(localIconView, className);

	public static final TableMigration createTable(int version) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append("short_video_history").append(" (");
		sb.append(_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("user_id INTEGER DEFAULT  0,");
		sb.append("videoid TEXT,");
		sb.append("mixid INTEGER DEFAULT  0,");
		// count defaults to 1, the same default as addCountColumn and ShortVideoHistoryItem.count.
		sb.append("count INTEGER DEFAULT  1,");
		sb.append("row_id TEXT,");
		// ShortVideoHistoryDao orders and trims each user's history by create_time.
		sb.append("create_time TEXT");
		sb.append(" );");

		return new CreateTableMigration("9a03f8fa-1f82-11e9-b2b8-e0d55e1f5c35", version, Collections.singletonList(sb.toString()));
	}

	public static final TableMigration addVideoIdColumn(int version) {
		return new AddColumnMigration("36d0b572-4a5f-11e9-aef7-e0d55e1f5c35", version, "short_video_history", "videoid", "ALTER TABLE short_video_history ADD COLUMN videoid TEXT");
	}

	public static final TableMigration addMixIdColumn(int version) {
		// Rows that already exist when mixid is added read 0, taken from the column default.
		return new AddColumnMigration("08d66e0e-4a60-11e9-aef7-e0d55e1f5c35", version, "short_video_history", "mixid", "ALTER TABLE short_video_history ADD COLUMN mixid INTEGER default 0");
	}

	public static final TableMigration addCreateTimeColumn(int version) {
		return new AddColumnMigration("1f30345e-4a6b-11e9-aef7-e0d55e1f5c35", version, "short_video_history", "create_time", "ALTER TABLE short_video_history ADD COLUMN create_time INTEGER default 0");
	}

	public static final TableMigration addCountColumn(int version) {
		// Rows that already exist get count 1 from the default, the same value
		// ShortVideoHistoryItem keeps when the column is missing.
		return new AddColumnMigration("084a178f-98a5-11e9-b8a1-e0d55e1f5c83", version, "short_video_history", "count", "ALTER TABLE short_video_history ADD COLUMN count INTEGER default 1");
	}

	public static final TableMigration addRowIdColumn(int version) {
		// row_id has no default, so rows that exist when it is added read NULL.
		return new AddColumnMigration("32504180-9e55-11e9-97e2-e0d55e1f5c83", version, "short_video_history", "row_id", "ALTER TABLE short_video_history ADD COLUMN row_id TEXT");
	}

}
