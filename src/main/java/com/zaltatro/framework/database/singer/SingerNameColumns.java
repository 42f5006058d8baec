/*
 * Holds the content URIs for the singer_names table; SingerNameDao uses providerUri, which is the
 * table path plus the name provider's class name, for each of its queries, inserts and deletes.
 */
package com.zaltatro.framework.database.singer;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.KugouSingerNameProvider;

/**
 * 公共歌手名
 * 
 */
public class SingerNameColumns implements BaseColumns, DatabaseContract {
	private static final String baseUri = "content://" + AUTHORITY + "/";

	public static final Uri singerNamesUri = Uri.parse(baseUri + "singer_names");

	public static final Uri providerUri = Uri.withAppendedPath(singerNamesUri, KugouSingerNameProvider.class.getName());
}
