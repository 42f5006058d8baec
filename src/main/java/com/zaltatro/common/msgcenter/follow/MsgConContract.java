/*
 * Content URIs for msg_con. contentUriDir appends an empty segment to contentUri, and
 * remoteContentUri rebuilds the msg_con URI from the same string before adding the
 * FileContentProvider class name.
 */
package com.zaltatro.common.msgcenter.follow;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.filemanager.FileContentProvider;

public class MsgConContract implements BaseColumns {
    public static final String pathSegment = FileContentProvider.class.getName();
    public static final Uri contentUri = Uri.parse("content://" + DatabaseContract.showIncomeTag + "/msg_con");
    public static final Uri contentUriDir = Uri.withAppendedPath(contentUri, "");
    public static final Uri remoteContentUri = Uri.withAppendedPath(Uri.parse("content://" + DatabaseContract.showIncomeTag + "/msg_con"), pathSegment);
}
