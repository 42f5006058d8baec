package com.zaltatro.android.splash.cache;

import android.net.Uri;
import android.text.TextUtils;

/** What the splash file managers share: a splash file's hash, which its address names. */
public abstract class SplashBaseManager {

    /**
     * The hash of the splash file at url: the file name without its extension, when that is a
     * hex hash (an MD5, 32 characters); "" when the address names none.
     */
    protected static String getHash(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null) {
            return "";
        }
        int dot = name.indexOf('.');
        String stem = dot >= 0 ? name.substring(0, dot) : name;
        return stem.matches("[0-9a-fA-F]{32}") ? stem.toLowerCase() : "";
    }
}
