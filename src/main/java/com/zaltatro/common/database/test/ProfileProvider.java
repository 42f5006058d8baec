/*
 * Serves one "profile" SQLite table through content URIs. A static UriMatcher maps the collection
 * URI and its numeric-id form to PROFILE or PROFILE_ID, and each operation switches on that code,
 * rejecting anything else with IllegalArgumentException. onCreate must run first because it opens
 * the database that delete, insert and query use, and stores the Context they need for change
 * notifications.
 */
package com.zaltatro.common.database.test;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.common.database.BaseDataProvider;
import com.zaltatro.framework.database.wrapper.DatabaseAccessor;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

import org.sqlite.database.SQLException;

public class ProfileProvider extends BaseDataProvider {

	private static final int PROFILE = 1;
	private static final int PROFILE_ID = 2;

	/**
	 * "profile/#" matches only a numeric last segment, so a non-numeric id falls through to
	 * NO_MATCH and the Unknown URI branch.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(ProfileUris.AUTHORITY, "profile",
				PROFILE);
		URI_MATCHER.addURI(ProfileUris.AUTHORITY, "profile/#",
				PROFILE_ID);
	}

	DBHelper dbHelper = null;
	DatabaseWrapper database = null;
	private Context context = null;

	@Override
	public boolean onCreate(Context context) {
		this.context = context;
		dbHelper = new DBHelper(context);
		database = dbHelper.getDatabase();
		return true;
	}

	@Override
	public int delete(Uri uri, String where, String[] args) {
		switch (URI_MATCHER.match(uri)) {
		case PROFILE:
			// Only the collection URI is accepted, so callers delete a single row by putting an
			// _id condition in where.
			return database.delete("profile", where, args);

		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case PROFILE:
			return ContentResolver.CURSOR_DIR_BASE_TYPE + "/profile";

		case PROFILE_ID:
			return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/profile";

		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (URI_MATCHER.match(uri)) {
		case PROFILE:
			break;

		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		// A row id of zero or below counts as failure and leads to the SQLException at the end.
		long rowId = database.insert("profile", null,
				values);
		if (rowId > 0) {
			// The returned URI appends the row id to PROFILE_PATH_URI, not to the matched URI, so
			// row 5 gives PROFILE_PATH_URI followed by "/5".
			Uri newProfileUri = ContentUris.withAppendedId(
					ProfileUris.PROFILE_PATH_URI, rowId);
			context.getContentResolver().notifyChange(newProfileUri, null);
			return newProfileUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String where,
			String[] args, String orderBy) {
		Cursor cursor = null;
		switch (URI_MATCHER.match(uri)) {
		case PROFILE:
			cursor = database.query("profile", projection,
					where, args, null, null, orderBy);
			break;
		case PROFILE_ID:
			// For PROFILE_ID the id from the path replaces any where clause from the caller, while
			// args are still passed through.
			String profileId = uri.getLastPathSegment();
			cursor = database.query("profile", projection,
					"_id=" + profileId, args,
					null, null, orderBy);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		// Registering the request URI lets observers of that URI hear about later changes.
		cursor.setNotificationUri(context.getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public DatabaseAccessor getDatabase() {
		return dbHelper;
	}

}
