package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.io.File;

/**
 * Stand-in for Glide 3.7.0's entry class {@link Glide} under the obfuscated name the app's code calls it by.
 * Each method hands on to the real Glide: a(...)/b(Context) = Glide.with(...), a(View) = Glide.clear(View),
 * c(Context) = Glide.getPhotoCacheDir(Context).
 */
public final class g_2 {
    private g_2() {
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
