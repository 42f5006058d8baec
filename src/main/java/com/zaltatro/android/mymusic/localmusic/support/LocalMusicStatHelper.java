package com.zaltatro.android.mymusic.localmusic.support;

import com.zaltatro.common.base.AbsFrameworkFragment;

/** What the traces of the local pages tell of where a tap was made: the page's source path. */
public class LocalMusicStatHelper {

    public static String getPageSource(AbsFrameworkFragment fragment) {
        String path = fragment == null ? null : fragment.getSourcePath();
        return path == null ? "" : path;
    }

    public static String getStatValue(AbsFrameworkFragment fragment) {
        return getPageSource(fragment);
    }

    public static String getSourceTag(AbsFrameworkFragment fragment) {
        return getPageSource(fragment);
    }
}
