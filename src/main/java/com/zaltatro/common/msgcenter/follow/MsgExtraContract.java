/*
 * Content URIs for msg_extra. The authority comes from DatabaseContract.showIncomeTag even though
 * the class implements only BaseColumns.
 */
package com.zaltatro.common.msgcenter.follow;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.filemanager.FileContentProvider;

/**
 * Same layout as MsgSettingContract, for msg_extra. MsgSettingDao.clearExtraTable deletes through
 * contentUriDir.
 */
public class MsgExtraContract implements BaseColumns {
    public static final String pathSegment = FileContentProvider.class.getName();
    public static final Uri contentUri = Uri.parse("content://" + DatabaseContract.showIncomeTag + "/msg_extra");
    public static final Uri contentUriDir = Uri.withAppendedPath(contentUri, pathSegment);
    /**
     * Re-parses the same msg_extra string instead of reusing contentUri, so a change to the table
     * path must be made in both places.
     */
    public static final Uri remoteContentUri = Uri.withAppendedPath(Uri.parse("content://" + DatabaseContract.showIncomeTag + "/msg_extra"), pathSegment);
}
