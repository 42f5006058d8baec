package com.zaltatro.android.sharelyric.config;

import com.zaltatro.common.constant.StoragePaths;

/**
 * The folders the lyric share and lyric video pages work in: tempDir holds the decoded copy of an
 * encrypted song, cacheDir the song downloaded from its URL. Callers create them (mkdirs) before
 * use.
 */
public final class ShareLyricPaths {

    public static final String tempDir = StoragePaths.externalRoot + "/mixes/.sharelyric/.temp/";

    public static final String cacheDir = StoragePaths.externalRoot + "/mixes/.sharelyric/.cache/";

    private ShareLyricPaths() {
    }
}
