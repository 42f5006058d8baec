/*
 * Names the URIs and column keys of the kg_contact_register_user table. ContactRegisterUserDao
 * uses contentUri and these columns for its inserts, updates, deletes and queries.
 */
package com.zaltatro.framework.database.contact;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.filemanager.FileContentProvider;

public class ContactRegisterUserContract implements BaseColumns, DatabaseContract {

	public static final String pathSegment = FileContentProvider.class.getName();
	public static final Uri baseUri = Uri.parse("content://" + databaseAuthority + "/" + "kg_contact_register_user");

	/**
	 * contentUri is baseUri with the full class name of FileContentProvider added as one more path
	 * segment. secondaryUri adds that same segment to rootUri from DatabaseContract.
	 */
	public static final Uri contentUri = Uri.withAppendedPath(baseUri, pathSegment);
	public static final Uri secondaryUri = Uri.withAppendedPath(rootUri, pathSegment);

	public static final String COL_USER_ID = "user_id";
	public static final String COL_CONTACT_ID = "contact_id";
	public static final String COL_CONTACT_NAME = "contact_name";

	public static final String COL_KG_ID = "kg_id";
	public static final String COL_KG_NICK_NAME = "kg_name";
	public static final String COL_KG_AVATAR = "kg_pic";
	public static final String COL_IS_NEW = "is_new";
	public static final String COL_FOLLOW_STATUS = "follow_status";

}
