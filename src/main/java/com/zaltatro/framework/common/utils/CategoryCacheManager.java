package com.zaltatro.framework.common.utils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;

import java.io.File;

/**
 * The cache folders that the "clear cache" page counts by category: downloaded lyric fonts (1),
 * the pictures of users' own heads (2) and the kept avatar pendants (4).
 */
public class CategoryCacheManager {
    public static final int CATEGORY_LYRIC_FONT = 1;
    public static final int CATEGORY_SELF_PHOTO = 2;
    public static final int CATEGORY_LIVE_PENDANT = 4;

    private static final CategoryCacheManager instance = new CategoryCacheManager();

    public static CategoryCacheManager getInstance() {
        return instance;
    }

    /** The folder of the category, or null for a category it doesn't know. */
    public File getCacheDir(int category) {
        switch (category) {
            case CATEGORY_LYRIC_FONT:
                return new File(StoragePaths.lyricFontDir);
            case CATEGORY_SELF_PHOTO:
                return new File(StoragePaths.headUrlImageDir);
            case CATEGORY_LIVE_PENDANT:
                return new File(KGCommonApplication.getContext().getFilesDir(), "pendant");
            default:
                return null;
        }
    }

    /** The bytes the category's files take; 0 for an unknown category or an empty folder. */
    public long getCacheSize(int category) {
        return CacheSizeCalculator.getFileSize(getCacheDir(category));
    }
}
