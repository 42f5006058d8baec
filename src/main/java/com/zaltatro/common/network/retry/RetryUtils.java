package com.zaltatro.common.network.retry;

import android.text.TextUtils;

/** Checks on what a retried load brought back. */
public class RetryUtils {

    /** Whether html is a page with something in it: text left once its tags are taken out. */
    public static boolean isHtmlValid(String html) {
        if (TextUtils.isEmpty(html)) {
            return false;
        }
        String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
                .replaceAll("(?s)<[^>]*>", "")
                .trim();
        return text.length() > 0;
    }
}
