package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.a.b_2;

/** Stand-in for Glide 3.7.0's {@link GlideBitmapDrawable} under its obfuscated name: b() = getBitmap(). */
public class j extends b_2 {
    public j(GlideBitmapDrawable real) {
        super(real);
    }

    public Bitmap b() {
        return ((GlideBitmapDrawable) real).getBitmap();
    }
}
