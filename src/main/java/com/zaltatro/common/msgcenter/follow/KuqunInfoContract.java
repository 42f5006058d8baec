/*
 * Holds the content URIs for the kuqun_info table that GroupInfoDao queries and bulk-inserts into.
 * contentUriDir adds the FileContentProvider class name as a path segment, and remoteContentUri
 * adds it to localIconView.
 */
package com.zaltatro.common.msgcenter.follow;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.filemanager.FileContentProvider;

public class KuqunInfoContract implements BaseColumns, DatabaseContract {
    public static final String pathSegment = FileContentProvider.class.getName();
    public static final Uri contentUri = Uri.parse("content://" + showIncomeTag + "/kuqun_info");
    public static final Uri contentUriDir = Uri.withAppendedPath(contentUri, pathSegment);
    public static final Uri remoteContentUri = Uri.withAppendedPath(localIconView, pathSegment);
}
