package com.zaltatro.common.msgcenter.helper;

import android.text.TextUtils;

import org.json.JSONObject;

/** Reads fields out of a message's JSON content; 0 when the content has none or is no JSON. */
public class MsgContentParser {

    /** Where the message came from ("source"). */
    public static int getSource(String message) {
        return readInt(message, "source");
    }

    /** The group the message belongs to ("groupid"). */
    public static int getGroupId(String message) {
        return readInt(message, "groupid");
    }

    private static int readInt(String message, String key) {
        if (TextUtils.isEmpty(message)) {
            return 0;
        }
        try {
            return new JSONObject(message).optInt(key);
        } catch (Exception e) {
            return 0;
        }
    }
}
