/*
 * Defines the Uris that callers use to reach the data_collect_info table through
 * DataCollectProvider, under the AUTHORITY shared from DatabaseContract.
 */
package com.zaltatro.common.datacollect.cache;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;

/**
 * data_collect_info 表的 Uri 定义
 */
public class DataCollectInfoContract implements BaseColumns, DatabaseContract {

    public static final String providerClassName = DataCollectProvider.class.getName();

    public static final Uri contentUri =
            Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
                    + AUTHORITY + "/data_collect_info");

    /**
     * Adds the provider's class name as one more path segment after the table name.
     */
    public static final Uri contentUriWithClass = Uri.withAppendedPath(contentUri,
            providerClassName);

    public static final Uri insertUri = Uri.withAppendedPath(BASE_CONTENT_URI,
            providerClassName);
}
