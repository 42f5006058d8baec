package com.zaltatro.android.useraccount.utils;

import android.text.TextUtils;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * The address of an account web page: the given address with the signed-in user's id and the
 * client's version added as query parameters.
 */
public class UrlBuilder {

    public static String buildUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.indexOf('?') < 0 ? '?' : '&');
        sb.append("userid=").append(UserPrefs.getUserId());
        sb.append("&clientver=").append(DisplayUtils.getVersionCode());
        return sb.toString();
    }
}
