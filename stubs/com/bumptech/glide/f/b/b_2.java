package com.bumptech.glide.f.b;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.f.a.c_2;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Stand-in for Glide 3.7.0's {@link BitmapImageViewTarget} under its obfuscated name:
 * a(bitmap, animation) = onResourceReady, a(exception, drawable) = onLoadFailed,
 * a(drawable) = onLoadCleared.
 */
public class b_2 extends BitmapImageViewTarget implements j<Bitmap> {
    public b_2(ImageView view) {
        super(view);
    }

    public void a(Bitmap resource, c_2<? super Bitmap> animation) {
        super.onResourceReady(resource, animation);
    }

    public void a(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
    }

    public void a(Drawable placeholder) {
        super.onLoadCleared(placeholder);
    }

    /** The erased form of a(bitmap, animation) that subclasses may override instead. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void a(Object resource, GlideAnimation animation) {
        a(resource, (c_2) c_2.<Bitmap>of(animation));
    }

    /** The raw form of a(bitmap, animation), under the obfuscated animation type, that subclasses may override instead. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void a(Object resource, c_2 animation) {
        a((Bitmap) resource, (c_2<? super Bitmap>) animation);
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
        a((Object) resource, (GlideAnimation) animation);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        a(e, errorDrawable);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        a(placeholder);
    }
}
