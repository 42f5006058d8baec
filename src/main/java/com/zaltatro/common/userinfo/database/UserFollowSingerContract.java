/*
 * Provides content URIs for the user_follow_singer table, plus variants ending in the
 * FileContentProvider class name, and a migration factory for its singer_user_id column.
 */
package com.zaltatro.common.userinfo.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.filemanager.FileContentProvider;
import com.zaltatro.framework.database.upgrade.migration.AddColumnMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

public class UserFollowSingerContract implements BaseColumns, DatabaseContract {

	public static final String fileManagerName = FileContentProvider.class.getName();

	public static final Uri userFollowSingerUri = Uri.parse("content://" + AUTHORITY + "/user_follow_singer");

	public static final Uri userFollowSingerNameUri = Uri.withAppendedPath(userFollowSingerUri, fileManagerName);

	public static final Uri contentNameUri = Uri.withAppendedPath(CONTENT_URI, fileManagerName);

	/**
	 * Builds an AddColumnMigration from a fixed id, the caller's version, the table and column
	 * names, and an ALTER statement that adds singer_user_id as an INTEGER defaulting to 0.
	 */
	public static final TableMigration createSingerUserIdMigration(int version){
		return new AddColumnMigration("a3804f6e-349c-11e7-a24f-f48e38a6dce6", version, "user_follow_singer", "singer_user_id", "ALTER TABLE user_follow_singer ADD COLUMN singer_user_id INTEGER DEFAULT 0 ");
	}

}
