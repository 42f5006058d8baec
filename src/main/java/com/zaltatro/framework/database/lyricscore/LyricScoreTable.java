/*
 * Declares the content URIs for the lyricscore table and a versioned migration whose onCreate
 * creates it with score columns defaulting to -1.
 */
package com.zaltatro.framework.database.lyricscore;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.DatabaseProvider;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;
import com.zaltatro.framework.database.upgrade.migration.VersionedMigration;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

public class LyricScoreTable implements BaseColumns, DatabaseContract {
	
	public static final String authority = DatabaseProvider.class.getName();
	public static final Uri BASE_URI = Uri.parse("content://"+showIncomeTag+"/lyricscore");
	public static final Uri SCORE_URI = Uri.withAppendedPath(BASE_URI, authority);
	/**
	 * localIconView and mvIconView are inherited from DatabaseContract; each gets the provider
	 * class name appended.
	 */
	public static final Uri SCORE_ID_URI = Uri.withAppendedPath(localIconView,authority);
	public static final Uri SCORE_ALL_URI = Uri.withAppendedPath(mvIconView,authority);

	/** 创建表 */
	public static TableMigration createTable(int currentVersion) {
		// 创建表
		return new VersionedMigration("af80c7b0-9f3f-11ea-8c5a-b42e990c60d2", currentVersion) {

			@Override
			public void onCreate(Context context, DatabaseWrapper db) {
				// The -1 defaults apply only to columns left out of an insert;
				// LyricScoreDao.insertScore sets all three, so its rows hold whatever the
				// LyricScore carried.
				db.execSQL("CREATE TABLE IF NOT EXISTS lyricscore (_id INTEGER PRIMARY KEY AUTOINCREMENT,lyricid TEXT,userid TEXT,lyricscore INTEGER DEFAULT  -1, translationscore  INTEGER DEFAULT  -1, transliterationscore INTEGER DEFAULT  -1 );");
			}
		};
	}
}
