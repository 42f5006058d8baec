package com.zaltatro.common.network.useragent;

import android.text.TextUtils;

/**
 * Builds a request's User-Agent header: the client's base followed by the tag of the module that
 * sends the request, so the server can tell the modules apart.
 */
public class UserAgentHelper {

    /** "base-tag", or the base alone when there is no tag. */
    public static String build(String base, String tag) {
        if (TextUtils.isEmpty(tag)) {
            return base;
        }
        return base + "-" + tag;
    }
}
