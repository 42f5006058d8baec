package com.bumptech.glide.f.b;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.f.a.c_2;
import com.bumptech.glide.load.resource.a.b_2;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

/**
 * Stand-in for Glide 3.7.0's {@link GlideDrawableImageViewTarget} under its obfuscated name:
 * a(drawable, animation) = onResourceReady (the drawable under the app's type), a(exception, drawable) =
 * onLoadFailed.
 */
public class d_2 extends GlideDrawableImageViewTarget implements j<GlideDrawable> {
    public d_2(ImageView view) {
        super(view);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void a(b_2 resource, c_2<? super b_2> animation) {
        super.onResourceReady(resource, (GlideAnimation) animation);
    }

    public void a(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
    }

    /** onLoadStarted under its obfuscated name: shows the placeholder while the load runs. */
    public void b(Drawable placeholder) {
        super.onLoadStarted(placeholder);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        b(placeholder);
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
        a((b_2) b_2.of(resource), c_2.<b_2>of(animation));
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        a(e, errorDrawable);
    }
}
