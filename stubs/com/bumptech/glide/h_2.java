package com.bumptech.glide;

import com.bumptech.glide.load.engine.cache.DiskCache;

/** Stand-in for Glide 3.7.0's {@link GlideBuilder} under its obfuscated name: a(factory) = setDiskCache. */
public final class h_2 {
    private final GlideBuilder builder;

    public h_2(GlideBuilder builder) {
        this.builder = builder;
    }

    public h_2 a(DiskCache.Factory factory) {
        builder.setDiskCache(factory);
        return this;
    }
}
