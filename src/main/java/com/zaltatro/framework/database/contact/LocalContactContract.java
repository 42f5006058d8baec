/*
 * Names the URIs and column keys of the kg_local_contact table, which holds a contact id, mobile
 * number and name per row.
 */
package com.zaltatro.framework.database.contact;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.filemanager.FileContentProvider;

public class LocalContactContract implements BaseColumns, DatabaseContract {

	public static final String pathSegment = FileContentProvider.class.getName();
	public static final Uri baseUri = Uri.parse("content://" + databaseAuthority + "/" + "kg_local_contact");

	/**
	 * Adds the full class name of FileContentProvider to baseUri as a further path segment.
	 * LocalContactDao addresses the table through this URI.
	 */
	public static final Uri contentUri = Uri.withAppendedPath(baseUri, pathSegment);
	public static final Uri secondaryUri = Uri.withAppendedPath(rootUri, pathSegment);

	public static final String COL_CONTACT_ID = "contact_id";
	public static final String COL_CONTACT_MOBILE = "mobile_number";
	public static final String COL_CONTACT_NAME = "contact_name";

}
