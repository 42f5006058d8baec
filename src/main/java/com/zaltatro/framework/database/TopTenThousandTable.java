/*
 * Exposes the toptenthousand table's content URIs: the plain table URI, the same URI with the
 * provider class name appended, and that class name appended to BASE_URI.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;

public class TopTenThousandTable implements BaseColumns, DatabaseContract {
    public static final String className = DatabaseProvider.class.getName();
    public static final Uri contentUri = Uri.parse("content://" + AUTHORITY + "/" + "toptenthousand");
    public static final Uri topTenThousandUri = Uri.withAppendedPath(contentUri, className);
    public static final Uri topTenThousandTagUri = Uri.withAppendedPath(BASE_URI, className);
}
