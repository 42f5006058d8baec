/*
 * Opens named key-value stores under the app's private files directory, each capped at 500 MB; an
 * empty or null name is rejected with a NullPointerException.
 */
package com.zaltatro.common.player.queue2;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.utils.KeyValueStore;

import java.io.File;

public class QueueCacheFactory {
    public static KeyValueStore createCache(Context context, String name) {
        KeyValueStore cache = null;
        if (TextUtils.isEmpty(name)) {
            throw new NullPointerException("Name Cannot be Empty");
        }

        // 最大 500 mb
        cache = KeyValueStore.open(new File(context.getFilesDir(), name), 500*1024*1024, Integer.MAX_VALUE);
        return cache;
    }

    public static KeyValueStore createCacheWithLimit(Context context, String name, int limit) {
        KeyValueStore cache = null;
        if (TextUtils.isEmpty(name)) {
            throw new NullPointerException("Name Cannot be Empty");
        }

        // 最大 500 mb
        cache = KeyValueStore.open(new File(context.getFilesDir(), name), 500*1024*1024, limit);
        return cache;
    }
}
