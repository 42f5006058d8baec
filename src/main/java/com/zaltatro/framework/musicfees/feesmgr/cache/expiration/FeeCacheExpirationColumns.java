/*
 * Builds the content URIs for fee cache expiration rows from the contract's AUTHORITY and
 * BASE_CONTENT_URI, adding the fully qualified name of DatabaseProvider as a path segment.
 */
package com.zaltatro.framework.musicfees.feesmgr.cache.expiration;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.DatabaseProvider;

public class FeeCacheExpirationColumns implements BaseColumns, DatabaseContract {
    public static final String cacheTableName = DatabaseProvider.class.getName();
    public static final Uri expirationUri = Uri.parse("content://" + AUTHORITY + "/fee_cache_expiration");
    /**
     * The table URI and the item URI both end with that same class-name segment.
     */
    public static final Uri expirationTableUri = Uri.withAppendedPath(expirationUri, cacheTableName);
    public static final Uri expirationItemUri = Uri.withAppendedPath(BASE_CONTENT_URI, cacheTableName);
}
