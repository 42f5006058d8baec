package com.bumptech.glide.load.resource.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.b.a.c_2;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Stand-in for Glide 3.7.0's {@link BitmapTransformation} under its obfuscated name:
 * a(pool, bitmap, w, h) = transform, a() = getId; the real methods hand on to them.
 */
public abstract class d_2 extends BitmapTransformation implements com.bumptech.glide.load.g_2<Bitmap> {
    public d_2(Context context) {
        super(context);
    }

    public d_2(c_2 pool) {
        super(pool.real);
    }

    protected abstract Bitmap a(c_2 pool, Bitmap toTransform, int outWidth, int outHeight);

    public abstract String a();

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return a(pool instanceof c_2 ? (c_2) pool : new c_2(pool), toTransform, outWidth, outHeight);
    }

    @Override
    public String getId() {
        return a();
    }

    /** The transform under the obfuscated Transformation's name, so the app can pass it where a g_2 goes. */
    @Override
    public com.bumptech.glide.load.b.k<Bitmap> a(com.bumptech.glide.load.b.k<Bitmap> resource, int outWidth, int outHeight) {
        return com.bumptech.glide.load.b.k.of(transform(resource, outWidth, outHeight));
    }
}
