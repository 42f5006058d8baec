package com.zaltatro.android.app.msgchat;

import android.text.TextUtils;

/**
 * The line over a private chat that says where the chat came from: the source title that the chat
 * was opened with or that the server gave for the relation (chat source 5); none without one.
 */
public class SourceTitleHelper {

    public static String buildTitle(int chatSource, String name, String sourceTitle) {
        return TextUtils.isEmpty(sourceTitle) ? "" : sourceTitle;
    }
}
