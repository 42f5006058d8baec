package com.zaltatro.android.netmusic.bills.singer.song;

import android.content.Context;

import com.zaltatro.android.common.utils.CacheUtils;

import java.io.File;

/**
 * The song lists of singers' pages kept in the app's cache folder ("singer_song"), one file a
 * singer, so that a page shows its songs before the network answers. Lists older than a day are
 * stale and go at start.
 */
public class SingerSongCache {

    public static final long KEEP_MILLIS = 24L * 60 * 60 * 1000;

    public static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), "singer_song");
    }

    public static void clean(Context context) {
        CacheUtils.deleteOlderThan(getCacheDir(context), KEEP_MILLIS);
    }
}
