package com.zaltatro.android.audiobook.rec.cache;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.LocalFile;

/**
 * Key/value cache kept under the app's files dir. Recommendation and search-hint entries live in
 * separate stores, so one key used in both never collides.
 */
public class RecCache {

    public static void putRecCache(String name, String data) {
        // The store is opened again on every call. Nothing is held between calls.
        LocalFile localFile = new LocalFile(KGCommonApplication.getContext().getFilesDir(), "audiobook/rec/cache");
        KeyValueStore.open(localFile).put(name, data);
    }

    public static String getRecCache(String name) {
        LocalFile localFile = new LocalFile(KGCommonApplication.getContext().getFilesDir(), "audiobook/rec/cache");
        return KeyValueStore.open(localFile).get(name);
    }

    public static void putSearchHintCache(String keyword, String data) {
        LocalFile localFile = new LocalFile(KGCommonApplication.getContext().getFilesDir(), "search/hint/cache");
        KeyValueStore.open(localFile).put(keyword, data);
    }

    public static String getSearchHintCache(String keyword) {
        LocalFile localFile = new LocalFile(KGCommonApplication.getContext().getFilesDir(), "search/hint/cache");
        return KeyValueStore.open(localFile).get(keyword);
    }
}
