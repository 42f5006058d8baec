package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

import com.bumptech.glide.load.b.k;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/** Stand-in for Glide 3.7.0's {@link BitmapResource} under its obfuscated name: a(bitmap, pool) = obtain. */
public final class c_2 {
    private c_2() {
    }

    public static k<Bitmap> a(Bitmap bitmap, BitmapPool pool) {
        return k.of(BitmapResource.obtain(bitmap, pool));
    }
}
