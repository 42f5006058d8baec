package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.android.common.config.AppConfig;

/**
 * The cloud source that songs downloaded from a cloud list carry: the rank of the page that the
 * list was opened from, or the music cloud's own source when the page gives none.
 */
public class CloudPlaylistManager2 {
    private static final CloudPlaylistManager2 INSTANCE = new CloudPlaylistManager2();

    public static CloudPlaylistManager2 getInstance() {
        return INSTANCE;
    }

    /** hash names the list's songs for the page; the source itself comes from the rank. */
    public int buildSource(String hash, int rank) {
        return rank > 0 ? rank : AppConfig.SOURCE_MUSIC_CLOUD;
    }
}
