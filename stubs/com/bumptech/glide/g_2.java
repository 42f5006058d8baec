package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.File;

/**
 * Stand-in for Glide 3.7.0's entry class {@link Glide} under the obfuscated name the app's code calls it by.
 * Each method hands on to the real Glide: a(...)/b(Context) = Glide.with(...), a(View) = Glide.clear(View),
 * c(Context) = Glide.getPhotoCacheDir(Context). An instance wraps the Glide that a module is handed:
 * a(model, resource, factory) = register (the obfuscated GlideUrl, load.c.d_2, stands for the real one).
 */
public final class g_2 {
    private final Glide glide;

    public g_2(Glide glide) {
        this.glide = glide;
    }

    @SuppressWarnings("unchecked")
    public <T, Y> void a(Class<? extends T> modelClass, Class<Y> resourceClass, ModelLoaderFactory<T, Y> factory) {
        Class<T> model = (Class<T>) (modelClass == com.bumptech.glide.load.c.d_2.class ? GlideUrl.class : modelClass);
        glide.register(model, resourceClass, factory);
    }

    public static k a(Context context) {
        return new k(Glide.with(context), context);
    }

    public static k b(Context context) {
        return a(context);
    }

    public static k a(Activity activity) {
        return new k(Glide.with(activity), activity);
    }

    public static k a(FragmentActivity activity) {
        return new k(Glide.with(activity), activity);
    }

    public static k a(Fragment fragment) {
        return new k(Glide.with(fragment), fragment.getActivity());
    }

    public static k a(android.app.Fragment fragment) {
        return new k(Glide.with(fragment), fragment.getActivity());
    }

    public static void a(View view) {
        Glide.clear(view);
    }

    public static File c(Context context) {
        return Glide.getPhotoCacheDir(context);
    }
}
