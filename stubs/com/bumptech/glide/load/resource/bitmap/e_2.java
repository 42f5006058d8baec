package com.bumptech.glide.load.resource.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.b.a.c_2;

/**
 * Stand-in for Glide 3.7.0's {@link CenterCrop} transformation under its obfuscated name: like the
 * app's build, a BitmapTransformation (d_2); the crop is the served CenterCrop's.
 */
public class e_2 extends d_2 {
    private final CenterCrop real;

    public e_2(Context context) {
        super(context);
        real = new CenterCrop(context);
    }

    @Override
    protected Bitmap a(c_2 pool, Bitmap toTransform, int outWidth, int outHeight) {
        return real.transform(pool.real, toTransform, outWidth, outHeight);
    }

    @Override
    public String a() {
        return real.getId();
    }
}
