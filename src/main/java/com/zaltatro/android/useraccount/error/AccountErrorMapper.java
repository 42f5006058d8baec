package com.zaltatro.android.useraccount.error;

import android.util.SparseArray;

/**
 * The text to show for an error code that the user-account service answers with (photo, cover and
 * relation requests). Codes it has no text for give null, so that the caller keeps its own text.
 */
public class AccountErrorMapper {

    private static final SparseArray<String> MESSAGES = new SparseArray<>();

    static {
        MESSAGES.put(31703, "你关注的用户数已超过上限");
        MESSAGES.put(31712, "对方的粉丝数已超过上限");
    }

    public static String getErrorMessage(int errorCode) {
        return MESSAGES.get(errorCode);
    }
}
