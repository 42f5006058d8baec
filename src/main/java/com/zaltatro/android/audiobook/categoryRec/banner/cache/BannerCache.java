/*
 * Reads and writes string values in a key-value store opened from the app files directory at
 * lbook/banner/ plus the banner id. Every call opens the store anew through openBannerStore, so
 * reads and writes for one banner id reach the same file.
 */
package com.zaltatro.android.audiobook.categoryRec.banner.cache;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.LocalFile;

public class BannerCache {

    public static String readBannerCache(String key, long bannerId) {
        KeyValueStore cache = openBannerStore(bannerId);

        return cache.get(key);
    }

    public static void writeBannerCache(String key, String serialize, long bannerId) {
        KeyValueStore cache = openBannerStore(bannerId);

        cache.put(key, serialize);
    }

    /**
     * The path depends on bannerId alone, so all keys for one banner share a store, while two
     * banner ids never share one.
     */
    private static KeyValueStore openBannerStore(long bannerId) {
        KeyValueStore cache = KeyValueStore.open(new LocalFile(KGCommonApplication.getContext().getFilesDir(), "lbook/banner/" + bannerId));
        return cache;
    }
}
