/*
 * Holds download and cache folder paths as suffixes with no storage root in front of them.
 * cacheDirs reuses the two mixesRing cache paths, which are built with File.separator and so
 * follow the platform's separator.
 */
package com.zaltatro.common.constant;

import java.io.File;

public class CachePaths {

    public static final String[] mixesDownCacheDirs = new String[]{"/mixes/mixes_down_c/", "/mixes_down_c/", };
    public static final String mixesRingCacheDir = "/mixes/mixesRing" + File.separator + ".cache";
    public static final String mixesRingRecordCacheDir = "/mixes/mixesRing" + File.separator + "record" + File.separator + ".cache" + File.separator;

    public static final String[] cacheDirs = new String[]{
            "/mixes/cache/default/", "/mixes/cache/radio/", "/mixes/market/cache", "/mixes/fm/.cache/",
            "/mixesFM/cache/", mixesRingCacheDir,
            mixesRingRecordCacheDir, "/mixes/game/cache/"
    };
}
