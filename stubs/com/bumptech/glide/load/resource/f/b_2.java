package com.bumptech.glide.load.resource.f;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.gif.GifDrawable;

/** Stand-in for Glide 3.7.0's {@link GifDrawable} under its obfuscated name: b() = getFirstFrame(), a() = getData(). */
public class b_2 extends com.bumptech.glide.load.resource.a.b_2 {
    public b_2(GifDrawable real) {
        super(real);
    }

    public Bitmap b() {
        return ((GifDrawable) real).getFirstFrame();
    }

    public byte[] a() {
        return ((GifDrawable) real).getData();
    }
}
