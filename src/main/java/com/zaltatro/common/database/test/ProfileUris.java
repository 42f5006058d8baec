/*
 * Builds the profile provider's content URIs from the shared AUTHORITY and BASE_URI constants.
 * PROFILE_PATH_URI and SECOND_URI append the provider's fully qualified class name as a path
 * segment.
 */
package com.zaltatro.common.database.test;

import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

public class ProfileUris implements DatabaseContract {
	
	public static final String PROVIDER_CLASS = ProfileProvider.class.getName();
	
	public static final Uri PROFILE_URI = Uri.parse("content://"+AUTHORITY+"/profile");
	public static final Uri PROFILE_PATH_URI = Uri.withAppendedPath(PROFILE_URI, PROVIDER_CLASS);
	public static final Uri SECOND_URI = Uri.withAppendedPath(BASE_URI, PROVIDER_CLASS);
}
