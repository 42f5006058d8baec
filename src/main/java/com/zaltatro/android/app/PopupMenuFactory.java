package com.zaltatro.android.app;

import android.app.Activity;
import android.net.Uri;

/**
 * Takes the link of a VIEW intent that opened the main screen. What page a link names is not
 * known from the code that calls this; the link is kept as the one last received, and whether it
 * came through the safe (checked) path.
 */
public class PopupMenuFactory {

    private static volatile Uri lastUri;
    private static volatile boolean lastSafe;

    public static void handleUri(Activity activity, Uri uri, boolean safe) {
        if (activity == null || uri == null) {
            return;
        }
        lastUri = uri;
        lastSafe = safe;
    }

    public static Uri getLastUri() {
        return lastUri;
    }

    public static boolean isLastSafe() {
        return lastSafe;
    }
}
