package com.zaltatro.common.useraccount.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text to show for a failed account request: the server's own message for it, or null when
 * the server gave none, so that the caller keeps its general error text.
 */
public class ErrorMessageMapper {

    private static final Pattern CODE = Pattern.compile("\\d{3,}");

    public static String getMessage(int errorCode, String serverMessage) {
        return TextUtils.isEmpty(serverMessage) ? null : serverMessage;
    }

    public static String getErrorMessage(int errorCode, String serverMessage) {
        return getMessage(errorCode, serverMessage);
    }

    /** The text of a refused request's code alone, without the server's message: none, so the server's own stands. */
    public static String getErrorTip(int errorCode) {
        return getMessage(errorCode, null);
    }

    public static String map(String errorCode, String serverMessage) {
        return TextUtils.isEmpty(serverMessage) ? null : serverMessage;
    }

    /** The error code inside a failure text such as "upload failed (11107)"; null when there is none. */
    public static String extractErrorCode(String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        Matcher m = CODE.matcher(message);
        return m.find() ? m.group() : null;
    }
}
