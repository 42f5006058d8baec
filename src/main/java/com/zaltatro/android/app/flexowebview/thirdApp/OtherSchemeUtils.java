package com.zaltatro.android.app.flexowebview.thirdApp;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/** Tells a link of another app (its own scheme) from one the web view loads itself. */
public class OtherSchemeUtils {
    private static final String[] WEB_SCHEMES = {"http", "https", "file", "about", "javascript", "data", "blob",
            "content", "intent"};

    public static boolean isOtherScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        scheme = scheme.toLowerCase(Locale.US);
        for (String web : WEB_SCHEMES) {
            if (web.equals(scheme)) {
                return false;
            }
        }
        return true;
    }
}
