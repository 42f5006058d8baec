package com.zaltatro.android.netmusic.bills.singer.detail;

import com.zaltatro.android.common.utils.CacheUtils;
import com.zaltatro.common.constant.StoragePaths;

import java.io.File;

/**
 * The singer pictures that singers' detail pages keep on storage; those not shown for a week go at
 * start.
 */
public class SingerDetailCache {

    public static final long KEEP_MILLIS = 7L * 24 * 60 * 60 * 1000;

    public static void clean() {
        CacheUtils.deleteOlderThan(new File(StoragePaths.singerBigImageDir), KEEP_MILLIS);
        CacheUtils.deleteOlderThan(new File(StoragePaths.singerPullDir), KEEP_MILLIS);
    }
}
