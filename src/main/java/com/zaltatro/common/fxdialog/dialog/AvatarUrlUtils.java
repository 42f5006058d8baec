package com.zaltatro.common.fxdialog.dialog;

import android.text.TextUtils;

import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;

/**
 * Turns the avatar and logo paths that the live server sends into addresses that can be loaded:
 * a protocol-relative address gets "http:", a relative path goes under the head-picture prefix,
 * an address stays as it is.
 */
public class AvatarUrlUtils {

    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String path = url.trim();
        if (path.startsWith("//")) {
            return "http:" + path;
        }
        return ImageUrlUtil.getHeadImageUrl(path);
    }
}
