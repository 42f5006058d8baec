package com.zaltatro.android.app.flexowebview.util;

import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;

/**
 * Checks the token a web page hands in before it may ask for the app's logs: the page must be an
 * https page and the token the MD5 of the page's address (scheme, host and path) and the app key.
 */
public class AuthTokenUtil {

    public static boolean verify(String pageUrl, String token) {
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(token)) {
            return false;
        }
        Uri uri = Uri.parse(pageUrl);
        if (!"https".equalsIgnoreCase(uri.getScheme()) || TextUtils.isEmpty(uri.getHost())) {
            return false;
        }
        String page = uri.getScheme() + "://" + uri.getHost() + (uri.getPath() == null ? "" : uri.getPath());
        return token.equalsIgnoreCase(Md5Utils.getMd5(page + DisplayUtils.getAppKey()));
    }
}
