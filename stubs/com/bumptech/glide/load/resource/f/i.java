package com.bumptech.glide.load.resource.f;

import android.content.Context;

import com.bumptech.glide.load.e_2;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifResourceDecoder;

import java.io.InputStream;

/** Stand-in for Glide 3.7.0's {@link GifResourceDecoder} under its obfuscated name. */
public class i extends GifResourceDecoder implements e_2<InputStream, GifDrawable> {
    public i(Context context) {
        super(context);
    }
}
