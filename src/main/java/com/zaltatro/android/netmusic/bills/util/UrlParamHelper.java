package com.zaltatro.android.netmusic.bills.util;

import android.text.TextUtils;

/** Adds the parameters that the app's web pages read to their addresses. */
public class UrlParamHelper {

    /**
     * The address with "source=N" appended (N names the entrance that opened the page), before
     * any "#fragment"; an address that already carries a source is returned as it is.
     */
    public static String appendSource(String url, int source) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String fragment = "";
        int hash = url.indexOf('#');
        String base = url;
        if (hash >= 0) {
            fragment = url.substring(hash);
            base = url.substring(0, hash);
        }
        if (base.contains("?source=") || base.contains("&source=")) {
            return url;
        }
        String separator = base.indexOf('?') < 0 ? "?" : (base.endsWith("?") || base.endsWith("&") ? "" : "&");
        return base + separator + "source=" + source + fragment;
    }
}
