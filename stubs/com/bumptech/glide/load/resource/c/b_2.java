package com.bumptech.glide.load.resource.c;

import com.bumptech.glide.load.resource.gif.GifDrawable;

/** Stand-in for Glide 3.7.0's {@link GifDrawable} under the other obfuscated name some callers use. */
public class b_2 extends com.bumptech.glide.load.resource.f.b_2 {
    public b_2(GifDrawable real) {
        super(real);
    }
}
