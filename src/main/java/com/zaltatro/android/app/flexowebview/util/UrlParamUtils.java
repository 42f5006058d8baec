package com.zaltatro.android.app.flexowebview.util;

import android.net.Uri;
import android.text.TextUtils;

/** Reads the page options that a web address carries in its query. */
public class UrlParamUtils {

    /** The address asks for a page without title bar (isHideTitlebar=1, in any case). */
    public static boolean isHideTitleBarParam(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            if (uri.isOpaque()) {
                return false;
            }
            for (String name : uri.getQueryParameterNames()) {
                if ("ishidetitlebar".equalsIgnoreCase(name)) {
                    return "1".equals(uri.getQueryParameter(name));
                }
            }
        } catch (RuntimeException e) {
            // an address that does not parse asks for nothing
        }
        return false;
    }
}
