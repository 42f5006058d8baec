/*
 * Declares the content Uris for the video_rec_statis table and the migration that creates it.
 * contentUri appends the DatabaseProvider class name to the table's own videoRecUri, while the
 * other two append it to the shared base Uris from DatabaseContract. VideoRecStatisTable builds
 * its schema when its onCreate is called.
 */
package com.zaltatro.framework.database;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.migration.VersionedMigration;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

public class VideoRecStatisContract implements BaseColumns, DatabaseContract {

	public static final String pathSegment = DatabaseProvider.class.getName();

	public static final Uri videoRecUri = Uri.parse("content://" + authority + "/video_rec_statis");
	public static final Uri contentUri = Uri.withAppendedPath(videoRecUri, pathSegment);
	public static final Uri secondaryUri = Uri.withAppendedPath(secondaryBaseUri, pathSegment);
	public static final Uri tertiaryUri = Uri.withAppendedPath(tertiaryBaseUri, pathSegment);

	/**
	 * 建表 video_rec_statis
	 */
	public static class VideoRecStatisTable extends VersionedMigration {

		/**
		 * The fixed id string together with the version identifies this migration to
		 * VersionedMigration.
		 */
		public VideoRecStatisTable(int version) {
			super("a26cfef8-f6f8-11e9-9280-784f4375330f",version);
		}

		/**
		 * IF NOT EXISTS makes a second run harmless. user_id, action and mvID are NOT NULL, so
		 * every insert must supply them, as VideoRecEntry.toContentValues does.
		 */
		@Override
		public void onCreate(Context context, DatabaseWrapper database) {
			StringBuilder builder = new StringBuilder();
			builder.append("CREATE TABLE IF NOT EXISTS ");
			builder.append("video_rec_statis").append(" (");
			builder.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
			builder.append("user_id").append(" INTEGER NOT NULL ,");
			builder.append("addtime").append(" LONG,");
			builder.append("action").append(" INTEGER NOT NULL ,");
			builder.append("sourceInt").append(" INTEGER DEFAULT 0,");
			builder.append("source").append(" TEXT ,");
			builder.append("flag").append(" INTEGER ,");
			builder.append("mvID").append(" INTEGER NOT NULL ,");
			builder.append("hashValue").append(" TEXT,");
			builder.append("duration").append(" LONG );");

			database.execSQL(builder.toString());
		}
	}
}
