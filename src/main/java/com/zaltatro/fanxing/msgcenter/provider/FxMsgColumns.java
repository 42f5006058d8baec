/*
 * Defines content URIs for message data, each ending in one path segment built from a provider
 * class's fully qualified name.
 */
package com.zaltatro.fanxing.msgcenter.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.fanxing.database.FxChatMessageProvider;

public class FxMsgColumns implements BaseColumns, DatabaseContract {

    /**
     * Renaming or moving FxChatMessageProvider changes this name and therefore every URI below.
     */
    public static final String DATABASE_NAME = FxChatMessageProvider.class.getName();


    public static final Uri BASE_URI = Uri.parse("content://" + DatabaseContract.AUTHORITY + "/fxmsg");

    /**
     * Appends the name as an extra path segment after "/fxmsg".
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, DATABASE_NAME);


    public static final Uri SECONDARY_URI = Uri.withAppendedPath(DatabaseContract.SECONDARY_BASE_URI, DATABASE_NAME);

    public static final Uri TERTIARY_URI = Uri.withAppendedPath(DatabaseContract.TERTIARY_BASE_URI, DATABASE_NAME);

}
