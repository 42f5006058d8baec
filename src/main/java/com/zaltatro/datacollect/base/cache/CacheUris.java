/*
 * Builds provider authority strings by appending the fixed suffix to a prefix, defaulting to the
 * app's package name, and the content Uri for raw queries.
 */
package com.zaltatro.datacollect.base.cache;

import android.net.Uri;
import com.zaltatro.datacollect.net.AppContext;

public class CacheUris {
    static String rawQueryMethod = "rawQuery";
    static String upgradeDbMethod = "upgrateDB";
    static String rawQueryAttachMethod = "rawQueryAttach";

    public static String authorityFor(String prefix) {
        return prefix + ".datacollect.provider";
    }

    public static String getAuthority() {
        return AppContext.getContext().getPackageName() + ".datacollect.provider";
    }

    public static Uri getContentUri() {
        String authority = "content://" + getAuthority();
        return Uri.parse(authority + "/" + rawQueryMethod);
    }
}
