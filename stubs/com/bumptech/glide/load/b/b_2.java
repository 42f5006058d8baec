package com.bumptech.glide.load.b;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/** Stand-in for Glide 3.7.0's {@link DiskCacheStrategy} under its obfuscated name; {@link #real} is the real value. */
public enum b_2 {
    ALL(DiskCacheStrategy.ALL), NONE(DiskCacheStrategy.NONE), SOURCE(DiskCacheStrategy.SOURCE),
    RESULT(DiskCacheStrategy.RESULT);

    public final DiskCacheStrategy real;

    b_2(DiskCacheStrategy real) {
        this.real = real;
    }
}
