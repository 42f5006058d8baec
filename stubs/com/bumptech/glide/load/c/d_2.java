package com.bumptech.glide.load.c;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * Stand-in for Glide 3.7.0's {@link GlideUrl} under its obfuscated name. Registering a loader for this class
 * ({@code g_2.a}) registers it for the real GlideUrl, which Glide's url models load through.
 */
public class d_2 extends GlideUrl {
    public d_2(String url) {
        super(url);
    }
}
