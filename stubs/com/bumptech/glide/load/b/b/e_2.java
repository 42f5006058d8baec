package com.bumptech.glide.load.b.b;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import java.io.File;

/**
 * Stand-in for Glide 3.7.0's {@link DiskLruCacheWrapper} under its obfuscated name:
 * a(directory, maxSize) = get, a(key) = the cached file of the key. Hands on to the served cache.
 */
public class e_2 {
    private final DiskCache cache;

    private e_2(DiskCache cache) {
        this.cache = cache;
    }

    public static e_2 a(File directory, int maxSize) {
        return new e_2(DiskLruCacheWrapper.get(directory, maxSize));
    }

    public File a(Key key) {
        return cache.get(key);
    }
}
