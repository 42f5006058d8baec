/*
 * Content URI for the sender-info table: the shared authority plus "/senderinfo", followed by the
 * same provider class name that the message table uses.
 */
package com.zaltatro.fanxing.msgcenter.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.fanxing.database.FxChatMessageProvider;

public class FxSenderInfoColumns implements BaseColumns, DatabaseContract {
    public static final String DATABASE_NAME = FxChatMessageProvider.class.getName();
    public static final Uri BASE_URI = Uri.parse("content://" + DatabaseContract.AUTHORITY + "/senderinfo");
    public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, DATABASE_NAME);

}
