/*
 * Defines content URIs for the friends table under the shared AUTHORITY. It also defines variants
 * that append the FileContentProvider class name as one more path segment, both to the table URI
 * and to CONTENT_URI.
 */
package com.zaltatro.common.userinfo.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.filemanager.FileContentProvider;

/**
 * The contract class between kugou database and friend section.
 * 
 */
public class FriendsContract implements BaseColumns, DatabaseContract {


    public static final String fileManagerName = FileContentProvider.class.getName();


    public static final Uri friendsUri = Uri.parse("content://" + AUTHORITY + "/friends");

    public static final Uri friendsNameUri = Uri.withAppendedPath(friendsUri, fileManagerName);

    public static final Uri contentNameUri = Uri.withAppendedPath(CONTENT_URI, fileManagerName);

}
