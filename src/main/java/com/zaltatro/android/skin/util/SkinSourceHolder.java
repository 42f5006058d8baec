package com.zaltatro.android.skin.util;

/** The source path (the page trail) the skin centre was last opened with, for its statistics. */
public final class SkinSourceHolder {
    public static String sourcePath;

    private SkinSourceHolder() {
    }
}
