package com.zaltatro.android.app;

import android.content.Context;

/**
 * The page that web pages open as tab 27. This version of the app doesn't hold it, so, like the
 * other absent pages of NavigationMoreUtils, opening it does nothing.
 */
public final class PageLauncher {

    private PageLauncher() {
    }

    public static void open(Context context) {
    }
}
