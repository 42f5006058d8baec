/*
 * Provides content URIs for the userinfo_relation table, factories for the migrations that add its
 * later columns, and a runtime check for the level_type column. Single-column changes use
 * AddColumnMigration with the table, column and ALTER statement. Changes adding two or three
 * columns subclass VersionedMigration and guard each ALTER with ColumnUtils.columnExists, so a
 * column already present is skipped. Each factory pairs a fixed id string with the version the
 * caller passes in. isLevelTypeColumnExists asks the content provider rather than a database
 * wrapper and keeps its answer in a static field.
 */
package com.zaltatro.common.userinfo.database;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.filemanager.FileContentProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.upgrade.ColumnUtils;
import com.zaltatro.framework.database.upgrade.migration.AddColumnMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;
import com.zaltatro.framework.database.upgrade.migration.VersionedMigration;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

/**
 * The contract class between kugou database and the userinfo_relation table.
 * 
 */
public class UserInfoRelationContract implements BaseColumns, DatabaseContract {

	public static final String fileManagerName = FileContentProvider.class.getName();

	public static final Uri userinfoRelationUri = Uri.parse("content://" + AUTHORITY + "/userinfo_relation");

	public static final Uri userinfoRelationNameUri = Uri.withAppendedPath(userinfoRelationUri, fileManagerName);

	public static final Uri contentNameUri = Uri.withAppendedPath(CONTENT_URI, fileManagerName);

	/**
	 * Adds publish_list_info and show_publish_list_info as TEXT columns defaulting to empty text.
	 * Each column is added only if missing, so a partly migrated table gets just the absent one.
	 */
	public static final TableMigration createPublishListMigration(int version){
		return new VersionedMigration("7af0119e-dae4-11ea-a80a-f01898077498",version) {
			@Override
			public void migrate(Context context, DatabaseWrapper database) {
				if (!ColumnUtils.columnExists(database, "userinfo_relation", "publish_list_info")) {
					database.execSQL("ALTER TABLE userinfo_relation ADD COLUMN publish_list_info TEXT DEFAULT ''");
				}
				if (!ColumnUtils.columnExists(database, "userinfo_relation", "show_publish_list_info")) {
					database.execSQL("ALTER TABLE userinfo_relation ADD COLUMN show_publish_list_info TEXT DEFAULT ''");
				}
			}
		};
	}

	public static final TableMigration createAuthInfoMigration(int version){
		// auth_info is a TEXT column defaulting to empty text. It is added through
		// AddColumnMigration in the same way as star_vip, friend_letter, biz_vip and kq_talent
		// below.
		return new AddColumnMigration("93b41cb4-349c-11e7-a24f-f48e38a6dce6", version, "userinfo_relation", "auth_info", "ALTER TABLE userinfo_relation ADD COLUMN auth_info TEXT DEFAULT ''");
	}

	public static final TableMigration createGenderMigration(int version){
		// gender defaults to 2, unlike the other integer columns added here, which default to 0 or
		// -1.
		return new AddColumnMigration("add961f8-349c-11e7-a24f-f48e38a6dce6", version, "userinfo_relation", "gender", "ALTER TABLE userinfo_relation ADD COLUMN gender INTEGER DEFAULT 2");
	}

	public static final TableMigration createStarVipMigration(int version){
		return new AddColumnMigration("fef447e2-349c-11e7-a24f-f48e38a6dce6", version, "userinfo_relation", "star_vip", "ALTER TABLE userinfo_relation ADD COLUMN star_vip INTEGER DEFAULT 0 ");
	}

	public static final TableMigration createFriendLetterMigration(int version){
		return new AddColumnMigration("0b427f5a-349d-11e7-a24f-f48e38a6dce6", version, "userinfo_relation", "friend_letter", "ALTER TABLE userinfo_relation ADD COLUMN friend_letter TEXT DEFAULT ''");
	}

	public static final TableMigration createBizVipMigration(int version){
		return new AddColumnMigration("b7a16182-8975-11e7-a62c-64006a58c016", version, "userinfo_relation", "biz_vip", "ALTER TABLE userinfo_relation ADD COLUMN biz_vip INTEGER DEFAULT 0 ");
	}

	public static final TableMigration createKqTalentMigration(int version){
		return new AddColumnMigration("92f9edee-f3da-11e9-b3bc-f45c8997f98b", version, "userinfo_relation", "kq_talent", "ALTER TABLE userinfo_relation ADD COLUMN kq_talent INTEGER DEFAULT 0 ");
	}

	// Cached result of the level_type column lookup
	private static Boolean levelTypeColumnCache = null;

	/**
	 * Queries the whole table with no projection and inspects the cursor's columns. getColumnIndex
	 * returns -1 for an absent column, so an index of 0 or more means level_type exists. A null
	 * cursor counts as absent, and that false answer is cached. On an exception the method returns
	 * false, and the finally block still closes the cursor.
	 */
	public static boolean isLevelTypeColumnExists() {
		if (levelTypeColumnCache == null) {
			boolean exist = false;
			Cursor cursor = null;

			try {
			  cursor = KGCommonApplication.getContext().getContentResolver()
              .query(UserInfoRelationContract.userinfoRelationNameUri, null, null, null, null);

			  if (cursor != null) {
				  int index = cursor.getColumnIndex("level_type");
				  if (index > -1) exist = true;
			  }
			} catch (Exception e) {
			  DebugLog.error(e);
			  return false;
			} finally {
			  if (cursor != null) cursor.close();
			  if (DebugLog.DEBUG) DebugLog.d("dev-log-icon", "COLUMN_LEVEL_TYPE is exist");
			}
			// The answer is cached only when the query did not throw; after an exception the
			// next call queries the provider again.
			levelTypeColumnCache = Boolean.valueOf(exist);
		}
		if(DebugLog.DEBUG) DebugLog.d("dev-log-icon", "COLUMN_LEVEL_TYPE is ");

		return levelTypeColumnCache;
	}

	/**
	 * Adds level_type and score_type as INTEGER columns defaulting to -1, each guarded separately.
	 * level_type is the column that isLevelTypeColumnExists looks for at runtime.
	 */
	public static final TableMigration createLevelTypeMigration(final int version){
		return new VersionedMigration("1adf14a1-5d6c-11ea-8f30-e0d55e1fde83", version) {

			@Override
			public void migrate(Context context, DatabaseWrapper database) {
				if (!ColumnUtils.columnExists(database,
						"userinfo_relation", "level_type")) {
					database.execSQL("ALTER TABLE userinfo_relation ADD COLUMN level_type INTEGER DEFAULT -1 ");
				}
				if (!ColumnUtils.columnExists(database,
						"userinfo_relation", "score_type")) {
					database.execSQL("ALTER TABLE userinfo_relation ADD COLUMN score_type INTEGER DEFAULT -1 ");
				}
			}
		};
	}

	/**
	 * Adds vip_type, m_type and y_type as INTEGER columns defaulting to -1, skipping any that
	 * already exist. Rerunning the migration therefore does not issue an ALTER for a column SQLite
	 * already has.
	 */
	public static final TableMigration createVipTypeMigration(final int version){
		return new VersionedMigration("df66051e-4ad7-11e9-9229-e0d55e1fde83", version) {

			@Override
			public void migrate(Context context, DatabaseWrapper database) {
				if (!ColumnUtils.columnExists(database,
						"userinfo_relation", "vip_type")) {
					database.execSQL("ALTER TABLE userinfo_relation ADD COLUMN vip_type INTEGER DEFAULT -1 ");
				}
				if (!ColumnUtils.columnExists(database,
						"userinfo_relation", "m_type")) {
					database.execSQL("ALTER TABLE userinfo_relation ADD COLUMN m_type INTEGER DEFAULT -1 ");
				}
				if (!ColumnUtils.columnExists(database,
						"userinfo_relation", "y_type")) {
					database.execSQL("ALTER TABLE userinfo_relation ADD COLUMN y_type INTEGER DEFAULT -1 ");
				}
			}
		};
	}
}
