package com.zaltatro.fanxing.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;

/** The live module's message table (fxmsg) as its content provider names it. */
public interface FxMessageColumns extends BaseColumns {
    String AUTHORITY = DatabaseContract.AUTHORITY;
    /** The messages; a message's URI appends its row id. */
    Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/fxmessage");
}
