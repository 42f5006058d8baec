/*
 * Defines the Uris for the data_collect_info_track table, which DataCollectProvider serves
 * alongside the info table.
 */
package com.zaltatro.common.datacollect.cache;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;

/**
 * data_collect_info_track 表的 Uri 定义
 */
public class DataCollectTrackContract implements BaseColumns, DatabaseContract {

    public static final String providerClassName = DataCollectProvider.class.getName();

    public static final Uri contentUri =
            Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
                    + AUTHORITY + "/data_collect_info_track");

    public static final Uri contentUriWithClass = Uri.withAppendedPath(contentUri,
            providerClassName);

    /**
     * Equals DataCollectInfoContract.insertUri, since both are BASE_CONTENT_URI plus the same
     * class name.
     */
    public static final Uri insertUri = Uri.withAppendedPath(BASE_CONTENT_URI,
            providerClassName);
}
