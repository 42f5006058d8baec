package com.bumptech.glide.f.b;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.a.c_2;
import com.bumptech.glide.load.resource.a.b_2;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Stand-in for Glide 3.7.0's {@link SimpleTarget} under its obfuscated name: a(resource, animation) =
 * onResourceReady, a(exception, drawable) = onLoadFailed, b(drawable) = onLoadCleared. Real Glide calls the real methods, which hand the
 * resource on under the app's types.
 */
public abstract class g_2<Z> extends SimpleTarget<Z> implements j<Z> {
    public g_2() {
        super();
    }

    public g_2(int width, int height) {
        super(width, height);
    }

    public abstract void a(Z resource, c_2<? super Z> animation);

    public void a(Exception e, Drawable errorDrawable) {
    }

    /** onLoadCleared under its obfuscated name: the load was cleared and its resource let go. */
    public void b(Drawable placeholder) {
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        b(placeholder);
    }

    /** onStart under its obfuscated name: the page that holds the target started. */
    public void d() {
    }

    @Override
    public void onStart() {
        d();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> animation) {
        a((Z) b_2.of(resource), c_2.<Z>of(animation));
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        a(e, errorDrawable);
    }
}
