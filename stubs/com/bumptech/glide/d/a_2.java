package com.bumptech.glide.d;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;
import com.bumptech.glide.module.GlideModule;

/**
 * Stand-in for Glide 3.7.0's {@link GlideModule} under its obfuscated name: a(context, builder) = applyOptions,
 * a(context, glide) = registerComponents. Glide reads the module from the manifest and calls the real names, which
 * hand on to the short ones.
 */
public interface a_2 extends GlideModule {
    void a(Context context, h_2 builder);

    void a(Context context, g_2 glide);

    @Override
    default void applyOptions(Context context, GlideBuilder builder) {
        a(context, new h_2(builder));
    }

    @Override
    default void registerComponents(Context context, Glide glide) {
        a(context, new g_2(glide));
    }
}
