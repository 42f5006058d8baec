/*
 * Gives the author_info content URI and a variant whose extra last path segment is the
 * DatabaseProvider class name.
 */
package com.zaltatro.framework.database.authorid;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.DatabaseProvider;

public class AuthorInfoContract implements BaseColumns, DatabaseContract {
    /**
     * Built from the authority constant inherited from DatabaseContract.
     */
    private static final String baseUri = ("content://" + databaseAuthority) + '/';
    public static final Uri authorInfoUri = Uri.parse((baseUri + "author_info"));
    public static final Uri authorInfoTableUri = Uri.withAppendedPath(authorInfoUri, DatabaseProvider.class.getName());

}
