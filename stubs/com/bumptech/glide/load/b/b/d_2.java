package com.bumptech.glide.load.b.b;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

/** Stand-in for Glide 3.7.0's {@link DiskLruCacheFactory} under its obfuscated name: a cache of the given size in folder/name. */
public class d_2 extends DiskLruCacheFactory {
    public d_2(String folder, String name, int size) {
        super(folder, name, size);
    }
}
